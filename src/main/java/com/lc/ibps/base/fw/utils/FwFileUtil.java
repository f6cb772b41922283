/*
 * Wraps the service bus file operations: download, upload and lookup of attachments by id. Each
 * call first checks the messageInterfaceOpen property and returns null when it is off; otherwise
 * it fetches FmServiceBusService from the application context. On any failure the caller's
 * arguments and the exception message are packed by buildRecordDataMap and passed to the caller's
 * handler, or to a default that sends them to FwInvokeRecordService.recordFileInvokeAsync, and
 * then a BaseException with the matching state code is thrown. Uploads go through a temporary copy
 * on disk that is removed afterwards.
 */
package com.lc.ibps.base.fw.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;

import com.fw.basicsbiz.server.FmServiceBusService;
import com.fw.signature.entity.Attachment;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.fw.enumeration.MessageErrVars;
import com.lc.ibps.base.fw.record.FwInvokeRecordService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.springframework.web.multipart.MultipartFile;

/**
 * <pre>
 * 附件工具类
 *
 * </pre>
 */
public class FwFileUtil {

    /**
     * Chunk size in bytes for copying the upload stream to disk.
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * @param account       修改人账号
     * @param name          修改人姓名
     * @param fileId        附件id
     * @param wbdh          待办id
     * @param errMsgMessage fw异常时处理错误数据的方法，为空时使用默认记录
     * @return 查询出的附件文件流
     */
    public static InputStream downLoadFile(String account, String name, String fileId, String wbdh, Function<Map<String, Object>, Void> errMsgMessage) {
        //是否需要调用接口
        if (!isOpenInterface()) {
            // A disabled interface yields null rather than a stream, so callers must handle null.
            return null;
        }
        try {
            FmServiceBusService fmServiceBusService = AppUtil.getBean(FmServiceBusService.class);
            return fmServiceBusService.downLoadFile(account, name, fileId, wbdh);
        } catch (Exception e) {
            Map<String, Object> baseMessageMap = new HashMap<>();
            baseMessageMap.put("account", account);
            baseMessageMap.put("name", name);
            baseMessageMap.put("fileId", fileId);
            baseMessageMap.put("wbdh", wbdh);
            Map<String, Object> data = buildRecordDataMap(MessageErrVars.DOWNLOAD_FILE_ERR.getKey(), baseMessageMap, e.getMessage());
            // A null handler falls back to the default recorder built by createFwFunction.
            errMsgMessage = Optional.ofNullable(errMsgMessage).orElse(createFwFunction());
            errMsgMessage.apply(data);
            // The handler runs before the throw, so the failure is recorded even though the caller
            // only sees the BaseException; the exception message is substituted into the state
            // text by String.format.
            throw new BaseException(StateEnum.ERROR_FW_DOWNLOAD_FILE.getCode(), String.format(StateEnum.ERROR_FW_DOWNLOAD_FILE.getText(), e.getMessage()), e.getMessage());
        }
    }

    /**
     * @param file          需要上传的文件
     * @param account       上传人账号
     * @param name          上传人姓名
     * @param wbdh          待办id
     * @param errMsgMessage fw异常时处理错误数据的方法，为空时使用默认记录
     * @return 文件上传成功后返回的文件id
     */
    public static String uploadFile(MultipartFile file, String account, String name, String wbdh, Function<Map<String, Object>, Void> errMsgMessage) {
        // Declared outside the try so the finally block can remove the copy whether the upload
        // succeeds or fails; it stays null on the disabled path, so nothing is deleted then.
        File tempFile = null;
        try {
            //是否需要调用接口
            if (!isOpenInterface()) {
                return null;
            }
            FmServiceBusService fmServiceBusService = AppUtil.getBean(FmServiceBusService.class);
            // The upload is sent as a local File, so the multipart content is first copied to disk
            // under its original file name, in a temporary folder of its own.
            tempFile = inputStreamToFile(file.getInputStream(), file.getOriginalFilename());
            return fmServiceBusService.uploadFile(tempFile, account, name, wbdh);
        } catch (Exception e) {
            // The record holds only the uploader and wbdh; no file details are included.
            Map<String, Object> baseMessageMap = new HashMap<>();
            baseMessageMap.put("account", account);
            baseMessageMap.put("name", name);
            baseMessageMap.put("wbdh", wbdh);
            Map<String, Object> data = buildRecordDataMap(MessageErrVars.UPLOAD_FILE_ERR.getKey(), baseMessageMap, e.getMessage());
            errMsgMessage = Optional.ofNullable(errMsgMessage).orElse(createFwFunction());
            errMsgMessage.apply(data);
            throw new BaseException(StateEnum.ERROR_FW_UPLOAD_FILE.getCode(), String.format(StateEnum.ERROR_FW_UPLOAD_FILE.getText(), e.getMessage()), e.getMessage());
        } finally {
            // 上传成功或失败都删除临时副本及其目录
            if (tempFile != null) {
                FileUtil.del(tempFile.getParentFile());
            }
        }
    }

    /**
     * @param fileId        需要查询附件的id
     * @param wbdh          待办id
     * @param account       办结人账号
     * @param name          办结人名称
     * @param errMsgMessage fw异常时处理错误数据的方法，为空时使用默认记录
     * @return 查询成功后返回的附件
     */
    public static Attachment getFileByFileId(String fileId, String wbdh, String account, String name, Function<Map<String, Object>, Void> errMsgMessage) {
        // Wraps the single id in a list and reuses getFileList, so the disabled check, error
        // recording and exception are the same as for a batch lookup.
        List<String> attachmentIds = new ArrayList<>();
        attachmentIds.add(fileId);
        List<Attachment> attachments = getFileList(attachmentIds, wbdh, account, name, errMsgMessage);
        // Returns the first attachment, or null when the interface is off or the lookup returns
        // nothing.
        return BeanUtils.isNotEmpty(attachments) ? attachments.get(0) : null;
    }


    /**
     * @param fileIds       需要查询的附件id集合
     * @param wbdh          待办id
     * @param account       办结人账号
     * @param name          办结人名称
     * @param errMsgMessage fw异常时处理错误数据的方法，为空时使用默认记录
     * @return 查询成功后返回的附件集合
     */
    public static List<Attachment> getFileList(List<String> fileIds, String wbdh, String account, String name, Function<Map<String, Object>, Void> errMsgMessage) {
        try {
            if (!isOpenInterface()) {
                return null;
            }
            // The array is sized to the list so toArray fills it in place; a null fileIds list
            // fails here inside the try and is recorded as a query error.
            String[] idArr = new String[fileIds.size()];
            FmServiceBusService fmServiceBusService = AppUtil.getBean(FmServiceBusService.class);
            return fmServiceBusService.getFileList(fileIds.toArray(idArr), wbdh, account, name);
        } catch (Exception e) {
            Map<String, Object> baseMessageMap = new HashMap<>();
            baseMessageMap.put("account", account);
            baseMessageMap.put("name", name);
            baseMessageMap.put("wbdh", wbdh);
            // The caller's id list object is stored as is in the record.
            baseMessageMap.put("fileIds", fileIds);
            Map<String, Object> data = buildRecordDataMap(MessageErrVars.QUERY_FILE_ERR.getKey(), baseMessageMap, e.getMessage());
            errMsgMessage = Optional.ofNullable(errMsgMessage).orElse(createFwFunction());
            errMsgMessage.apply(data);
            throw new BaseException(StateEnum.ERROR_FW_GET_LIST_FILE.getCode(), String.format(StateEnum.ERROR_FW_GET_LIST_FILE.getText(), e.getMessage()), e.getMessage());
        }
    }

    /**
     * @return 是否需要调用接口
     */
    private static boolean isOpenInterface() {
        // Absent property defaults to false, so every remote call in this class is skipped unless
        // the property is set to true.
        return AppUtil.getProperty("messageInterfaceOpen", Boolean.class, false);
    }


    /**
     * 获取file文件对象
     *
     * @param inputStream 流
     * @param name        文件名
     * @return 文件对象
     */
    private static File inputStreamToFile(InputStream inputStream, String name) throws IOException {
        // 只取文件名部分，写到本次上传独有的临时目录中，同名上传互不覆盖，也不会写到目录之外
        File file = new File(Files.createTempDirectory("fw-upload").toFile(), new File(name).getName());
        // Declared outside the try so both the catch and the finally block can close it.
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            // Any I/O failure is wrapped, and uploadFile's catch then records it as an upload
            // error. The partial copy and its folder are deleted first.
            IoUtil.close(outputStream);
            FileUtil.del(file.getParentFile());
            throw new BaseException(e);
        } finally {
            // Runs on success and failure; on failure the output stream was already closed in the
            // catch, and IoUtil.close closes again without raising. The multipart input stream is
            // closed here too.
            IoUtil.close(outputStream);
            IoUtil.close(inputStream);
        }
        return file;
    }


    /**
     * 构造异常数据map
     *
     * @param type           错误类型
     * @param baseMessageMap 附加信息
     * @param wrongMessage   异常信息
     * @return 封装好的错误数据
     */
    public static Map<String, Object> buildRecordDataMap(String type, Map<String, Object> baseMessageMap, String wrongMessage) {
        // Gives every record the same shape: caller context under baseMessageMap, failure text
        // under exceptionMessage, category key under type; for example a failed download yields
        // type downloadFileErr.
        Map<String, Object> recordDataMap = new HashMap<>();
        recordDataMap.put("baseMessageMap", baseMessageMap);
        recordDataMap.put("exceptionMessage", wrongMessage);
        recordDataMap.put("type", type);
        return recordDataMap;
    }


    /**
     * 构建执行方法
     *
     * @return 方法
     */
    private static Function<Map<String, Object>, Void> createFwFunction() {
        // Empty data is ignored; otherwise the recorder bean is looked up on each call rather than
        // cached.
        return vo -> {
            if (BeanUtils.isEmpty(vo)) {
                return null;
            }
            FwInvokeRecordService fwInvokeRecordService = AppUtil.getBean(FwInvokeRecordService.class);
            // Always goes to the file recorder, so this default fits only the file operations
            // here.
            fwInvokeRecordService.recordFileInvokeAsync(vo);
            return null;
        };
    }

}
