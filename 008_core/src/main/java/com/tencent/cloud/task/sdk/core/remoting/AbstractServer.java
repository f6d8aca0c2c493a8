/*
 * Base for a server peer whose sending goes through one channel supplied by the subclass; whether
 * the server is bound is left to subclasses to report.
 */
package com.tencent.cloud.task.sdk.core.remoting;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.remoting.transport.AbstractPeer;

public abstract class AbstractServer extends AbstractPeer{

    public AbstractServer(NodeURL nodeURL, ChannelEventHandler eventHandler) {
        super(nodeURL, eventHandler);
    }

    /**
     * Uses the same 5000 ms default timeout as AbstractClient.
     */
    @Override
    public void send(Object message) throws RemotingException {
        getChannel().send(message, 5000L);
    }

    @Override
    public void send(Object message, long timeMs) throws RemotingException {
        getChannel().send(message, timeMs);
    }

    protected abstract Channel getChannel();

    protected abstract boolean isBound();
}
