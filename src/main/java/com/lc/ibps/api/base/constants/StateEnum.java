/*
 * Status codes for failed fw message, upload, download and file-query calls; each text is a format
 * template with one %s slot for the cause.
 */
package com.lc.ibps.api.base.constants;

/**
 * <pre>
 * 状态码枚举，text中的%s为异常原因
 * </pre>
 */
public enum StateEnum {
    ERROR_FW_SEND_MESSAGE(6100001, "fw消息推送失败：%s"),
    ERROR_FW_UPLOAD_FILE(6100002, "fw附件上传失败：%s"),
    ERROR_FW_DOWNLOAD_FILE(6100003, "fw附件下载失败：%s"),
    ERROR_FW_GET_LIST_FILE(6100004, "fw附件查询失败：%s"),
    ;

    /**
     * Codes run from 6100001 to 6100004, and FwUtilTest compares BaseException codes against them.
     */
    private final int code;

    private final String text;

    StateEnum(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
