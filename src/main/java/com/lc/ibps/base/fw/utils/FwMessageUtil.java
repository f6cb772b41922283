/*
 * Pushes templated messages through the service bus and records failed pushes.
 * sendMessageByTemplate does nothing unless messageInterfaceOpen is true; it calls the bus with
 * the template code and variables, parses the JSON response, and counts it as success only when
 * the first element reports IsSuccess true. On failure it records the template code, variables and
 * error text via FwInvokeRecordService.recordMessageInvokeAsync and throws a BaseException.
 * buildSendMessageVariables builds the account-to-variables map the push expects.
 */
package com.lc.ibps.base.fw.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fw.basicsbiz.server.FmServiceBusService;
import com.fw.signature.entity.FmServiceBusResultPo;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.fw.enumeration.MessageErrVars;
import com.lc.ibps.base.fw.enumeration.MsgTplVars;
import com.lc.ibps.base.fw.record.FwInvokeRecordService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 消息推送工具类
 * </pre>
 */
public class FwMessageUtil {

    protected static final Logger logger = LoggerFactory.getLogger(FwMessageUtil.class);
    /**
     * Operation name passed to getDataFormFmServiceBus to select the template push.
     */
    public static String SEND_MESSAGE_BY_TEMPLATE = "SendMessageByTemplate_NL9kHWDwGV";

    /**
     * @param templateCode  模板编号
     * @param variables     传递参数
     * @param baseMessageMap 推送失败时记录的附加信息
     * @throws IOException json转换错误时抛出
     */
    public static void sendMessageByTemplate(String templateCode, Map<String, List<Map<String, String>>> variables,
                                             Map<String, Object> baseMessageMap) throws IOException {
        boolean messageInterfaceOpen = AppUtil.getProperty("messageInterfaceOpen", Boolean.class, false);
        if (!messageInterfaceOpen) {
            return;
        }
        Object[] params = new Object[]{templateCode, variables};
        FmServiceBusService fmServiceBusService = AppUtil.getBean(FmServiceBusService.class);
        FmServiceBusResultPo result = fmServiceBusService.getDataFormFmServiceBus(params, SEND_MESSAGE_BY_TEMPLATE);
        if (logger.isDebugEnabled()) {
            logger.info("根据模板编号【{}】推送消息, 参数为【{}】,结果：【{}】", templateCode, params, result);
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonNode = mapper.readTree(result.getResponseValue());
        // Takes the first element of the response array; an empty array or a non-array root gives
        // null here.
        JsonNode resResult = jsonNode.get(0);
        // findPath searches the element and everything nested in it, and a missing IsSuccess
        // counts as failure; for example [{"IsSuccess":true}] succeeds while [] or
        // [{"IsSuccess":false}] fails.
        boolean isSuccess = resResult != null && resResult.findPath("IsSuccess").asBoolean(false);
        if (BeanUtils.isEmpty(resResult) || !isSuccess) {
            // The caller's map is changed in place, so it must be non-null and mutable.
            baseMessageMap.put("templateCode", templateCode);
            String wrongMessage;
            if (BeanUtils.isNotEmpty(resResult)) {
                wrongMessage = resResult.findPath("WrongMessage").asText();
            } else {
                // With no first element there is no WrongMessage field to read, so the raw
                // response text is recorded instead.
                wrongMessage = result.getResponseValue();
            }
            FwInvokeRecordService fwInvokeRecordService = AppUtil.getBean(FwInvokeRecordService.class);
            fwInvokeRecordService.recordMessageInvokeAsync(buildRecordDataMap(MessageErrVars.MESSAGE_ERR.getKey(), baseMessageMap, variables, wrongMessage));
        }
        if (resResult == null || !isSuccess) {
            // Raised after recording, with the raw response as both the formatted message text and
            // the detail.
            throw new BaseException(StateEnum.ERROR_FW_SEND_MESSAGE.getCode(), String.format(StateEnum.ERROR_FW_SEND_MESSAGE.getText(), result.getResponseValue()), result.getResponseValue());
        }
    }

    /**
     * 构造推送消息的模板变量
     *
     * @param account -传入人员账号
     * @param name    -传入人员名称
     * @return 账号与模板变量对应Map
     */
    public static Map<String, List<Map<String, String>>> buildSendMessageVariables(String account, String name) {
        // Example: account a1 and name N give {a1=[{@@_PersonName=N}]}, one account key with one
        // variable map.
        Map<String, List<Map<String, String>>> variables = new HashMap<>(1);
        List<Map<String, String>> tplVarList = new ArrayList<>(1);
        Map<String, String> tplVars = new HashMap<>();
        variables.put(account, tplVarList);
        tplVarList.add(tplVars);
        tplVars.put(MsgTplVars.PERSON_NAME.getName(), name);
        return variables;
    }


    /**
     * 构造记录数据
     *
     * @param type           错误类型
     * @param baseMessageMap 附加信息
     * @param variables      推送参数
     * @param wrongMessage   错误信息
     * @return 封装好的错误数据
     */
    public static Map<String, Object> buildRecordDataMap(String type, Map<String, Object> baseMessageMap,
                                                         Map<String, List<Map<String, String>>> variables, String wrongMessage) {
        Map<String, Object> recordDataMap = new HashMap<>();
        // Puts variables into the caller's baseMessageMap itself, then nests that map in the
        // record.
        baseMessageMap.put("variables", variables);
        recordDataMap.put("baseMessageMap", baseMessageMap);
        recordDataMap.put("exceptionMessage", wrongMessage);
        recordDataMap.put("type", type);
        return recordDataMap;
    }

}
