package com.tencent.cloud.task.sdk.core.remoting.spi;

import com.tencent.cloud.task.sdk.core.exception.RemotingException;

import java.net.InetSocketAddress;

/**
 * 通信连接的抽象
 * 
 * @see Client
 * @see Endpoint
 */
public interface Channel extends Endpoint{

    // get remote address
    InetSocketAddress getRemoteAddress();

    // return channel connection state
    boolean isConnected();

    // get the attribute of the channel by KEY.
    Object getAttribute(String key);

    // set the attribute of the channel by KEY.
    void setAttribute(String key, Object value);

    // remove the attribute of the channel by KEY.
    void removeAttribute(String key);


    /**
     * Same blocking contracts as Endpoint.send, restated for Channel users. The timed form waits
     * up to timeoutMilli milliseconds, and failures surface as RemotingException.
     */
    @Override
    void send(Object message) throws RemotingException;

    @Override
    void send(Object message, long timeoutMilli) throws RemotingException;

}
