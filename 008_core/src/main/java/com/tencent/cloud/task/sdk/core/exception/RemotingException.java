/*
 * Checked exception for failed remote operations; each constructor ends in Exception(message,
 * cause).
 */
package com.tencent.cloud.task.sdk.core.exception;

import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

import java.net.InetSocketAddress;

/**
 * Failure of a remote operation.
 */
public class RemotingException extends Exception {

    /**
     * Builds the exception with no cause, through the three-argument constructor.
     */
    public RemotingException(Channel channel, String message) {
        this(channel, message, null);
    }

    public RemotingException(Channel channel, String message, Throwable cause) {
        super(message, cause);
    }

    public RemotingException(InetSocketAddress localAddress, InetSocketAddress remoteAddress, String message,
                             Throwable cause) {
        super(message, cause);
    }
}
