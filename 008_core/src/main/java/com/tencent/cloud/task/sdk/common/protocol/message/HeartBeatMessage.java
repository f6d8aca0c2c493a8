package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * Keep-alive sent by a client whose connection has been idle.
 */
public class HeartBeatMessage extends Message {

    private ClientToken token;

    @Override
    public CmdType getCmdType() {
        return CmdType.HEART_BEAT;
    }

    public ClientToken getToken() {
        return token;
    }

    public void setToken(ClientToken token) {
        this.token = token;
    }
}
