/*
 * Sends signing requests to a signing server bean chosen by the request's signature type, and
 * passes password changes to the Jgca signature server.
 */
package com.lc.ibps.base.fw.utils;

import cn.hutool.core.util.StrUtil;

import com.fw.basicsbiz.server.FwSignatureServer;
import com.fw.basicsbiz.third.jgca.server.JgcaSignatureServer;
import com.fw.signature.entity.FwSignatureVo;
import com.fw.signature.enums.SignatureTypeEnum;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * <pre>
 *  fw签名
 * </pre>
 *
 */
public class FwSignatureUtil {

    /**
     * 签名
     */
    public static Object signature(FwSignatureVo fwSignatureVo) {
        String signatureType = fwSignatureVo.getSignatureType();
        // Maps the signature type to a bean name; an empty name means no server exists for that
        // type, which throws.
        String serverName = SignatureTypeEnum.getServerName(signatureType);
        if (StrUtil.isEmpty(serverName)) {
            throw new RuntimeException("签章服务未实现:[" + signatureType + "]");
        }
        // The bean is looked up by name and cast, so it must implement FwSignatureServer.
        FwSignatureServer fwSignatureServer = (FwSignatureServer) AppUtil.getBean(serverName);
        return fwSignatureServer.signature(fwSignatureVo);
    }

    /**
     * 修改密码
     */
    public static void updatePwd(String personCode, String oldPsw, String newPsw) {
        // Unlike signature, this always uses the Jgca server whatever the signature type.
        JgcaSignatureServer jgcaSignatureServer = AppUtil.getBean(JgcaSignatureServer.class);
        jgcaSignatureServer.updatePsw(personCode, oldPsw, newPsw);
    }


}
