/*
 * Lists the error categories used when recording failed external calls, each with a display name
 * and a lookup key; toString returns the key, and get maps a key back to its constant.
 */
package com.lc.ibps.base.fw.enumeration;

/**
 * <pre>
 * 错误处理类型枚举
 * </pre>
 */
public enum MessageErrVars {
    /**
     * 消息异常
     */
    MESSAGE_ERR("消息异常", "messageErr"),
    /**
     * 证书异常
     */
    CERTIFICATE_ERR("证书异常", "certificateErr"),
    /**
     * 上传附件异常
     */
    UPLOAD_FILE_ERR("上传附件异常", "uploadFileErr"),
    /**
     * 下载附件异常
     */
    DOWNLOAD_FILE_ERR("下载附件异常", "downloadFileErr"),
    /**
     * 查询附件异常
     */
    QUERY_FILE_ERR("查询附件异常", "queryFileErr"),
    ;


    /**
     * 名称
     */
    private String name;
    /**
     * 标识
     */
    private String key;

    MessageErrVars(String name, String key) {
        this.name = name;
        this.key = key;

    }

    public String getKey() {
        return key;
    }

    /**
     * Enum constants are shared across the application, so changing the key here changes what get
     * matches and what toString returns everywhere.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.key;
    }

    /**
     * Checks the constants in declaration order and returns the first whose key matches, ignoring
     * case; an unknown or null key matches nothing, so it throws IllegalArgumentException carrying
     * that key.
     */
    public static MessageErrVars get(String key) {
        for (MessageErrVars c : MessageErrVars.values()) {
            if (c.getKey().equalsIgnoreCase(key)) {
                return c;
            }
        }
        throw new IllegalArgumentException(key);
    }
}
