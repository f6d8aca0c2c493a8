package com.tencent.cloud.task.sdk.core.remoting.spi;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;

import java.net.InetSocketAddress;

/**
 * Endpoint 表示一端，他封装了channel，并有handler去处理业务
 *
 * @see Channel
 * @see Client
 */
public interface Endpoint {

    /**
     * get url.
     */
    NodeURL getURL();

    /**
     * get channel handler.
     */
    ChannelEventHandler getChannelEventHandler();

    /**
     * get local address.
     */
    InetSocketAddress getLocalAddress();

    /**
     * send message.
     * 无限阻塞发送
     * @param message
     */
    void send(Object message) throws RemotingException;

    /**
     * send message.
     * 带有超时的阻塞发送
     * @param message
     */
    void send(Object message, long timeoutMilli) throws RemotingException;

    /**
     * close the channel.
     */
    void close();

    /**
     * 安静的关闭
     * <p>
     *       会等待timeout时间，如果时间内任务完成,则关闭channel
     *       反之则直接关闭channel
     * </p>
     * @param timeout
     */
    void close(int timeout);

    void startClose();

    boolean isClosed();
}
