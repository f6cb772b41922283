package com.lc.ibps.base.fw.record;

import java.util.Map;

/**
 * <pre>
 * fw请求的异常数据记录
 * </pre>
 */
public interface FwInvokeRecordService {

    /**
     * 证书签名记录
     *
     * @param data 封装好的错误数据
     */
    void recordSignatureInvokeAsync(Map<String, Object> data);

    /**
     * 附件上传、下载及查询记录
     *
     * @param data 封装好的错误数据
     */
    void recordFileInvokeAsync(Map<String, Object> data);

    /**
     * 信息推送记录
     *
     * @param data 封装好的错误数据
     */
    void recordMessageInvokeAsync(Map<String, Object> data);
}
