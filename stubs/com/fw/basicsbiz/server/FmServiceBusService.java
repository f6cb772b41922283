// Stand-in for the fw platform: the service bus, with a file store in a temporary folder of its own
// and a template message push that delivers each message by writing it to the log.
package com.fw.basicsbiz.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fw.signature.entity.Attachment;
import com.fw.signature.entity.FmServiceBusResultPo;
import com.lc.ibps.base.fw.utils.FwMessageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FmServiceBusService {

    private static final Logger logger = LoggerFactory.getLogger(FmServiceBusService.class);

    private final Map<String, Attachment> attachments = new ConcurrentHashMap<>();

    private final Path store;

    public FmServiceBusService() throws IOException {
        store = Files.createTempDirectory("fw-store");
    }

    public String uploadFile(File file, String account, String name, String wbdh) throws IOException {
        String id = UUID.randomUUID().toString();
        Path copy = store.resolve(id);
        Files.copy(file.toPath(), copy);
        attachments.put(id, new Attachment(id, file.getName(), Files.size(copy)));
        return id;
    }

    public InputStream downLoadFile(String account, String name, String fileId, String wbdh) throws IOException {
        if (!attachments.containsKey(fileId)) {
            throw new IllegalArgumentException("附件不存在:[" + fileId + "]");
        }
        return Files.newInputStream(store.resolve(fileId));
    }

    public List<Attachment> getFileList(String[] fileIds, String wbdh, String account, String name) {
        return Arrays.stream(fileIds).map(attachments::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Handles SEND_MESSAGE_BY_TEMPLATE, params being {templateCode, variables by account}; any other service gives "[]".
     */
    @SuppressWarnings("unchecked")
    public FmServiceBusResultPo getDataFormFmServiceBus(Object[] params, String serviceName) throws IOException {
        if (!FwMessageUtil.SEND_MESSAGE_BY_TEMPLATE.equals(serviceName)) {
            return new FmServiceBusResultPo("[]");
        }
        String templateCode = (String) params[0];
        Map<String, List<Map<String, String>>> variables = (Map<String, List<Map<String, String>>>) params[1];
        String wrongMessage = null;
        if (templateCode == null || templateCode.isBlank()) {
            wrongMessage = "模板编号为空";
        } else if (variables == null || variables.isEmpty()) {
            wrongMessage = "没有接收账号";
        } else {
            variables.forEach((account, vars) -> logger.info("向【{}】推送模板【{}】消息：{}", account, templateCode, vars));
        }
        Map<String, Object> result = wrongMessage == null ? Map.of("IsSuccess", true) : Map.of("IsSuccess", false, "WrongMessage", wrongMessage);
        return new FmServiceBusResultPo(new ObjectMapper().writeValueAsString(List.of(result)));
    }
}
