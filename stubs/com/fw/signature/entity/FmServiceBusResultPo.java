// Stand-in for the fw platform: the answer of a service bus call.
package com.fw.signature.entity;

public class FmServiceBusResultPo {

    private String responseValue;

    public FmServiceBusResultPo(String responseValue) {
        this.responseValue = responseValue;
    }

    public String getResponseValue() {
        return responseValue;
    }

    @Override
    public String toString() {
        return responseValue;
    }
}
