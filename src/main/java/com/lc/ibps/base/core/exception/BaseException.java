/*
 * An unchecked business exception that carries a numeric status code and a detail string along
 * with its message.
 */
package com.lc.ibps.base.core.exception;

/**
 * <pre>
 * 业务异常，带状态码和异常详情
 * </pre>
 */
public class BaseException extends RuntimeException {

    private int code;

    private String detail;

    public BaseException(int code, String message, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }

    /**
     * Wraps a cause only, so code stays 0 and detail stays null.
     */
    public BaseException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
