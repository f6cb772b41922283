/*
 * Records failed fw invocations under one of three kinds, signature, file or message. Each public
 * method tags the data with its kind and passes it to record, which serialises it to one JSON line
 * and logs it on another thread, so the caller does not wait for the write.
 */
package com.lc.ibps.base.fw.record;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * fw请求的异常数据记录：在调用方线程之外，将每条记录以一行JSON写入日志
 * </pre>
 */
@Service
public class FwInvokeRecordServiceImpl implements FwInvokeRecordService {

    protected static final Logger logger = LoggerFactory.getLogger(FwInvokeRecordServiceImpl.class);

    /**
     * One mapper is shared, because a configured Jackson ObjectMapper is thread-safe for
     * serialisation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public void recordSignatureInvokeAsync(Map<String, Object> data) {
        record("signature", data);
    }

    @Override
    public void recordFileInvokeAsync(Map<String, Object> data) {
        record("file", data);
    }

    @Override
    public void recordMessageInvokeAsync(Map<String, Object> data) {
        record("message", data);
    }

    /**
     * @param kind 记录类别
     * @param data 封装好的错误数据
     */
    private void record(String kind, Map<String, Object> data) {
        // With no executor given, runAsync uses ForkJoinPool.commonPool() and the future is
        // discarded, so records can appear out of order. FwUtilTest finds them by the "fw <kind>
        // invoke record" prefix, so changing that text breaks awaitRecord.
        CompletableFuture.runAsync(() -> {
            try {
                logger.info("fw {} invoke record: {}", kind, MAPPER.writeValueAsString(data));
            } catch (JsonProcessingException e) {
                // If serialisation fails, data is still logged through its toString, and the
                // exception goes last so SLF4J prints its stack trace.
                logger.error("fw {} invoke record not written: {}", kind, data, e);
            }
        });
    }
}
