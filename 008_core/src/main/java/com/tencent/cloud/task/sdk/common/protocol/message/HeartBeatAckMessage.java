/*
 * Has no fields of its own, so only its command type and the inherited seqId and id travel.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * Server's answer to a heartbeat.
 */
public class HeartBeatAckMessage extends Message {

    @Override
    public CmdType getCmdType() {
        return CmdType.HEART_BEAT_ACK;
    }
}
