/*
 * Integration tests that start the same Spring context as FwExample, with messageInterfaceOpen
 * set, and drive FwFileUtil, FwMessageUtil and FwSignatureUtil end to end. Standard error is
 * redirected into a buffer before the context starts, so awaitRecord can search the log lines that
 * reach System.err; the context and stderr are restored after all tests. Failure tests cover two
 * paths: a handler passed by the caller receives the error data, or, with null, a record is logged
 * asynchronously. All tests share one context, so uploads and password changes made by one test
 * stay visible to the others.
 */
package com.lc.ibps.base.fw.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fw.basicsbiz.third.jgca.server.JgcaSignatureServer;
import com.fw.signature.entity.Attachment;
import com.fw.signature.entity.FwSignatureVo;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The fw jobs in the Spring context as FwExample starts it; failure records are read from the log.
 */
class FwUtilTest {

    /**
     * The buffer grows over the whole class run and is never cleared, so awaitRecord must match on
     * a value unique to one test, such as an id or an account.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private static final PrintStream STDERR = System.err;

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() {
        // Done before the context is built, so output printed during startup is captured too;
        // autoflush makes each printed line reach the buffer promptly.
        System.setErr(new PrintStream(LOG, true, StandardCharsets.UTF_8));
        // closedSwitchCallsNothing clears this property for a while and restores it in finally.
        System.setProperty("messageInterfaceOpen", "true");
        context = new AnnotationConfigApplicationContext("com.lc.ibps", "com.fw");
    }

    @AfterAll
    static void stop() {
        context.close();
        System.setErr(STDERR);
    }

    /**
     * Uploads with account u1, name User, wbdh w1 and no failure handler; the result is the new
     * file id.
     */
    private static String upload(String fileName, String content) {
        return FwFileUtil.uploadFile(new MockMultipartFile(fileName, fileName, null, content.getBytes(StandardCharsets.UTF_8)), "u1", "User", "w1", null);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    private static String download(String fileId) throws Exception {
        try (InputStream in = FwFileUtil.downLoadFile("u1", "User", fileId, "w1", null)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the recorder's line off the caller's thread. */
    private static String awaitRecord(String kind, String text) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, about five seconds in all, because the recorder logs
        // on another thread.
        for (int i = 0; i < 50; i++) {
            // Re-reads the whole buffer on each pass, so a line written between passes is found on
            // the next one.
            for (String line : LOG.toString(StandardCharsets.UTF_8).split("\n")) {
                if (line.contains("fw " + kind + " invoke record") && line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + kind + " record with " + text);
    }

    @Test
    void uploadsAreQueriedAndDownloadedWithTheirOwnContent() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Counts fw-upload* temporary folders before uploading, so the count after uploading shows
        // none are left behind.
        int uploadFolders = tmp.list((dir, fileName) -> fileName.startsWith("fw-upload")).length;
        String first = upload("a.txt", "one");
        String other = upload("b.txt", "other file");
        // Same name as first but different content: the ids must differ, and each download must
        // return its own bytes.
        String second = upload("a.txt", "two");
        // no copy is left behind, in the working directory or in a temporary folder
        assertFalse(new File("a.txt").exists());
        assertEquals(uploadFolders, tmp.list((dir, fileName) -> fileName.startsWith("fw-upload")).length);

        List<Attachment> attachments = FwFileUtil.getFileList(List.of(first, "unknown", second), "w1", "u1", "User", null);
        // The unknown id is dropped rather than failing, and the requested order of the ids is
        // kept.
        assertEquals(List.of(first, second), attachments.stream().map(Attachment::getId).toList());
        Attachment attachment = FwFileUtil.getFileByFileId(other, "w1", "u1", "User", null);
        assertEquals("b.txt", attachment.getFileName());
        // 10 is the UTF-8 byte length of "other file".
        assertEquals(10, attachment.getSize());
        assertEquals("one", download(first));
        assertEquals("other file", download(other));
        assertEquals("two", download(second));
    }

    @Test
    void failedDownloadIsRecordedThenThrown() throws Exception {
        List<Map<String, Object>> handled = new ArrayList<>();
        // The handler returns null, and the exception with the download error code must still be
        // thrown after it runs.
        BaseException e = assertThrows(BaseException.class, () -> FwFileUtil.downLoadFile("u1", "User", "missing-1", "w1", data -> {
            handled.add(data);
            return null;
        }));
        assertEquals(StateEnum.ERROR_FW_DOWNLOAD_FILE.getCode(), e.getCode());
        // The handler gets type downloadFileErr, and baseMessageMap holds exactly the four call
        // arguments.
        assertEquals("downloadFileErr", handled.get(0).get("type"));
        assertEquals(Map.of("account", "u1", "name", "User", "fileId", "missing-1", "wbdh", "w1"), handled.get(0).get("baseMessageMap"));

        // With a null handler the failure goes to the invoke recorder instead; the unique id
        // missing-2 finds that line in the log.
        e = assertThrows(BaseException.class, () -> FwFileUtil.downLoadFile("u1", "User", "missing-2", "w1", null));
        assertEquals(StateEnum.ERROR_FW_DOWNLOAD_FILE.getCode(), e.getCode());
        assertTrue(awaitRecord("file", "missing-2").contains("downloadFileErr"));
    }

    @Test
    void messageIsPushed() throws Exception {
        // Passes if no exception is thrown; the pushed message itself is not checked.
        FwMessageUtil.sendMessageByTemplate("TPL1", FwMessageUtil.buildSendMessageVariables("u1", "User"), new HashMap<>());
    }

    @Test
    void refusedMessageIsRecordedThenThrown() throws Exception {
        Map<String, Object> baseMessageMap = new HashMap<>();
        BaseException e = assertThrows(BaseException.class,
                () -> FwMessageUtil.sendMessageByTemplate(" ", FwMessageUtil.buildSendMessageVariables("u2", "User"), baseMessageMap));
        assertEquals(StateEnum.ERROR_FW_SEND_MESSAGE.getCode(), e.getCode());
        String record = awaitRecord("message", "u2");
        assertTrue(record.contains("messageErr") && record.contains("\"templateCode\":\" \""), record);
    }

    @Test
    void closedSwitchCallsNothing() throws Exception {
        // With the switch cleared, every call below must do nothing: fail throws if any error path
        // is reached, the file calls return null and baseMessageMap stays empty.
        System.clearProperty("messageInterfaceOpen");
        try {
            Function<Map<String, Object>, Void> fail = data -> {
                throw new AssertionError(data);
            };
            assertNull(FwFileUtil.uploadFile(new MockMultipartFile("c.txt", "c.txt", null, new byte[1]), "u1", "User", "w1", fail));
            assertNull(FwFileUtil.downLoadFile("u1", "User", "missing", "w1", fail));
            assertNull(FwFileUtil.getFileByFileId("missing", "w1", "u1", "User", fail));
            Map<String, Object> baseMessageMap = new HashMap<>();
            // An empty template code would fail if it were sent, so no exception here shows that
            // no call was made.
            FwMessageUtil.sendMessageByTemplate("", FwMessageUtil.buildSendMessageVariables("u1", "User"), baseMessageMap);
            assertTrue(baseMessageMap.isEmpty());
        } finally {
            // Restored in finally so that later tests, which share the static context, still see
            // the switch on.
            System.setProperty("messageInterfaceOpen", "true");
        }
    }

    @Test
    void signatureFollowsTypeAndPassword() {
        FwSignatureVo vo = new FwSignatureVo();
        // The test expects the upper-case type to be accepted, so the type is matched ignoring
        // case.
        vo.setSignatureType("JGCA");
        vo.setPersonCode("signer");
        vo.setPassword(JgcaSignatureServer.INITIAL_PASSWORD);
        vo.setData("同意");
        Object signed = FwSignatureUtil.signature(vo);
        vo.setData("不同意");
        // The same person signing different data must get a different signature.
        assertNotEquals(signed, FwSignatureUtil.signature(vo));

        FwSignatureUtil.updatePwd("signer", JgcaSignatureServer.INITIAL_PASSWORD, "new");
        // After the change the initial password is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> FwSignatureUtil.signature(vo));
        vo.setPassword("new");
        vo.setData("同意");
        // The signature is expected to depend on the person and the data, not the password, so the
        // same data after the change must equal the first result.
        assertEquals(signed, FwSignatureUtil.signature(vo));

        vo.setSignatureType("other");
        // An unsupported type must fail with a message starting with 签章服务未实现.
        RuntimeException e = assertThrows(RuntimeException.class, () -> FwSignatureUtil.signature(vo));
        assertTrue(e.getMessage().startsWith("签章服务未实现"));
    }
}
