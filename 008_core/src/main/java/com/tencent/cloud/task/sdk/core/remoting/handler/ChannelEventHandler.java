package com.tencent.cloud.task.sdk.core.remoting.handler;

import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

/**
 * 发送handler接口
 */
public interface ChannelEventHandler {

    /**
     * 客户端和服务端建立连接
     */
    void connected(Channel channel) throws RemotingException;


    /**
     * 断开连接
     */
    void disconnected(Channel channel) throws RemotingException;


    /**
     * 消息发送
     */
    void send(Channel channel, Object message) throws RemotingException;


    /**
     * 收到消息
     * @param message
     * @throws RemotingException
     */
    void received(Channel channel, Object message) throws RemotingException;

    /**
     * idle状态触发
     *
     * @param channel
     * @param channelState
     * @throws RemotingException
     */
    void IdleStateTrigger(Channel channel, ChannelState channelState) throws RemotingException;


    /**
     * 描述：报错
     *
     * @param throwable
     * @throws RemotingException
     */

    void caught(Channel channel, Throwable throwable) throws RemotingException;


    /**
     * 描述: 关闭处理器
     */
    default void close() {

    }
}
