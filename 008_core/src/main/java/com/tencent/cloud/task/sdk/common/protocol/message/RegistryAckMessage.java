/*
 * Has no fields of its own; the reply is tied to its registration through the inherited seqId.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * Server's answer to a registration.
 */
public class RegistryAckMessage extends Message {

    @Override
    public CmdType getCmdType() {
        return CmdType.REGISTER_ACK;
    }
}
