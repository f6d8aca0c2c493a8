package com.tencent.cloud.task.sdk.core.exception;

import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

import java.net.InetSocketAddress;

/**
 * Failure of a remote operation, with the local and remote address of the connection.
 */
public class RemotingException extends Exception {

    private final InetSocketAddress localAddress;

    private final InetSocketAddress remoteAddress;

    public RemotingException(Channel channel, String message) {
        this(channel, message, null);
    }

    public RemotingException(Channel channel, String message, Throwable cause) {
        this(channel == null ? null : channel.getLocalAddress(),
                channel == null ? null : channel.getRemoteAddress(), message, cause);
    }

    public RemotingException(InetSocketAddress localAddress, InetSocketAddress remoteAddress, String message,
                             Throwable cause) {
        super(message, cause);
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
    }

    public InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }
}
