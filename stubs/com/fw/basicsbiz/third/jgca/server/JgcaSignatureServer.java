// Stand-in for the fw platform: a plain replacement for the jgca certificate signing server.
// Every person starts with the password INITIAL_PASSWORD ("123456"); keys and passwords live in memory.
package com.fw.basicsbiz.third.jgca.server;

import com.fw.basicsbiz.server.FwSignatureServer;
import com.fw.signature.entity.FwSignatureVo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Service;

@Service("jgcaSignatureServer")
public class JgcaSignatureServer implements FwSignatureServer {

    public static final String INITIAL_PASSWORD = "123456";

    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    /**
     * Base64 HmacSHA256 of the data under the person's key; a wrong password is refused.
     */
    @Override
    public Object signature(FwSignatureVo fwSignatureVo) {
        String personCode = fwSignatureVo.getPersonCode();
        checkPassword(personCode, fwSignatureVo.getPassword());
        byte[] key = keys.computeIfAbsent(personCode, p -> {
            byte[] newKey = new byte[32];
            random.nextBytes(newKey);
            return newKey;
        });
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(fwSignatureVo.getData().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void updatePsw(String personCode, String oldPsw, String newPsw) {
        checkPassword(personCode, oldPsw);
        if (newPsw == null || newPsw.isEmpty()) {
            throw new IllegalArgumentException("新密码不能为空");
        }
        passwords.put(personCode, newPsw);
    }

    private void checkPassword(String personCode, String password) {
        if (!passwords.getOrDefault(personCode, INITIAL_PASSWORD).equals(password)) {
            throw new IllegalArgumentException("证书密码错误:[" + personCode + "]");
        }
    }
}
