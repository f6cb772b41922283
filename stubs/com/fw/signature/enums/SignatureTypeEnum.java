// Stand-in for the fw platform: maps a signature type to the bean name of its signing server.
package com.fw.signature.enums;

public enum SignatureTypeEnum {
    JGCA("jgca", "jgcaSignatureServer"),
    ;

    private final String type;

    private final String serverName;

    SignatureTypeEnum(String type, String serverName) {
        this.type = type;
        this.serverName = serverName;
    }

    /**
     * Ignores case; an unknown or null type gives "".
     */
    public static String getServerName(String type) {
        for (SignatureTypeEnum e : values()) {
            if (e.type.equalsIgnoreCase(type)) {
                return e.serverName;
            }
        }
        return "";
    }
}
