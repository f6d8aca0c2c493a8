/*
 * A RemotingException subtype that passes the channel and message straight to its parent
 * constructor.
 */
package com.tencent.cloud.task.sdk.core.exception;

import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

public class TimeoutException extends RemotingException {
    public TimeoutException(Channel channel, String msg) {
        super(channel, msg);
    }
}
