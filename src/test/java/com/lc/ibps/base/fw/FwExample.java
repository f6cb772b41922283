/*
 * A runnable walk-through of the fw helpers against a Spring context scanned from both packages.
 * It uploads the file named by the first argument and reads it back by id, as a list and as a
 * stream. It then pushes a template message to the same account, signs some text, changes the
 * signing password and signs again with the new one. messageInterfaceOpen is set to true before
 * the context starts; FwUtilTest shows that with it cleared, the file calls return null and
 * nothing is sent.
 */
package com.lc.ibps.base.fw;

import com.fw.basicsbiz.third.jgca.server.JgcaSignatureServer;
import com.fw.signature.entity.Attachment;
import com.fw.signature.entity.FwSignatureVo;
import com.lc.ibps.base.fw.utils.FwFileUtil;
import com.lc.ibps.base.fw.utils.FwMessageUtil;
import com.lc.ibps.base.fw.utils.FwSignatureUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

/**
 * <pre>
 * 调用方后端示例：上传、查询、下载附件，推送模板消息，签名并修改签名密码
 * </pre>
 */
public class FwExample {

    public static void main(String[] args) throws Exception {
        String account = "zhangsan";
        String name = "张三";
        String wbdh = "todo-1";
        System.setProperty("messageInterfaceOpen", "true");
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.lc.ibps", "com.fw")) {
            // args[0] must name a readable file; without an argument this throws
            // ArrayIndexOutOfBoundsException.
            File file = new File(args[0]);
            // The whole file is read into memory, and the content type is left null.
            MockMultipartFile multipartFile = new MockMultipartFile(file.getName(), file.getName(), null, Files.readAllBytes(file.toPath()));
            String fileId = FwFileUtil.uploadFile(multipartFile, account, name, wbdh, null);
            System.out.println("uploaded: " + fileId);
            Attachment attachment = FwFileUtil.getFileByFileId(fileId, wbdh, account, name, null);
            System.out.println("by id: " + attachment.getFileName() + ", " + attachment.getSize() + " bytes");
            List<Attachment> attachments = FwFileUtil.getFileList(List.of(fileId), wbdh, account, name, null);
            System.out.println("list: " + attachments.size() + " attachment(s)");
            // Try-with-resources closes the stream once its bytes have been counted.
            try (InputStream in = FwFileUtil.downLoadFile(account, name, fileId, wbdh, null)) {
                System.out.println("downloaded: " + in.readAllBytes().length + " bytes");
            }
            FwMessageUtil.sendMessageByTemplate("TPL-WELCOME", FwMessageUtil.buildSendMessageVariables(account, name), new HashMap<>());
            System.out.println("message sent to " + account);
            FwSignatureVo vo = new FwSignatureVo();
            vo.setSignatureType("jgca");
            vo.setPersonCode(account);
            // A person whose password has never been changed signs with INITIAL_PASSWORD, as
            // FwUtilTest also relies on.
            vo.setPassword(JgcaSignatureServer.INITIAL_PASSWORD);
            vo.setData("同意");
            System.out.println("signature: " + FwSignatureUtil.signature(vo));
            // After updatePwd the initial password is refused, so vo must take the new password
            // before the second signature.
            FwSignatureUtil.updatePwd(account, JgcaSignatureServer.INITIAL_PASSWORD, "new-secret");
            vo.setPassword("new-secret");
            System.out.println("signature with new password: " + FwSignatureUtil.signature(vo));
        }
    }
}
