package com.tencent.cloud.task.sdk.core.handler;

import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

/**
 * 指令处理器
 */
public interface CmdHandler<T extends Message> {
    /**
     * 处理信息
     */
    void invoke(Channel channel, T message) throws RemotingException;
}
