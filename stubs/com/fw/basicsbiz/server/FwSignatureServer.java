// Stand-in for the fw platform: a certificate signing server.
package com.fw.basicsbiz.server;

import com.fw.signature.entity.FwSignatureVo;

public interface FwSignatureServer {

    Object signature(FwSignatureVo fwSignatureVo);
}
