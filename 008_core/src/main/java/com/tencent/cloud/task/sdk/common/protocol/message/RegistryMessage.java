/*
 * Carries a client's identity and SDK version to the server as the register type.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * Registration of a client with the server.
 */
public class RegistryMessage extends Message {

    /**
     * Identity being registered; ClientToken.mustCheck requires its group, device id and token to
     * be non-blank.
     */
    private ClientToken token;

    private String sdkVersion;

    @Override
    public CmdType getCmdType() {
        return CmdType.REGISTER;
    }

    public ClientToken getToken() {
        return token;
    }

    public void setToken(ClientToken token) {
        this.token = token;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
