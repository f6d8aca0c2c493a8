/*
 * Base for one end of a connection that is an Endpoint and also handles channel events. It hands
 * each event on, unchanged, to the handler given at construction. It also tracks a two-step
 * shutdown. startClose sets closing unless the peer is already closed, close sets closed, and
 * isClosing is true only between the two. Subclasses get the settings through getURL and the
 * delegate through getChannelEventHandler.
 */
package com.tencent.cloud.task.sdk.core.remoting.transport;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.remoting.spi.Endpoint;

/**
 * One end of a connection: its settings, its event handler, and its closing state. Channel events
 * are passed on to the handler.
 */
public abstract class AbstractPeer implements Endpoint, ChannelEventHandler {

    private final NodeURL url;

    private final ChannelEventHandler handler;

    /**
     * Both flags are volatile, so a change made by one thread is seen by threads that read them
     * later.
     */
    private volatile boolean closing;

    private volatile boolean closed;

    public AbstractPeer(NodeURL url, ChannelEventHandler handler) {
        this.url = url;
        this.handler = handler;
    }

    @Override
    public NodeURL getURL() {
        return url;
    }

    @Override
    public ChannelEventHandler getChannelEventHandler() {
        return handler;
    }

    @Override
    public void close() {
        // Sets only the closed flag and leaves closing as it was; isClosing hides a stale closing
        // flag by also checking closed.
        closed = true;
    }

    @Override
    public void close(int timeout) {
        // The timeout plays no part here: this simply closes at once.
        close();
    }

    @Override
    public void startClose() {
        // After close, this does nothing, so closing can only be set while the peer is still open.
        if (!isClosed()) {
            closing = true;
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * True between startClose and close.
     */
    public boolean isClosing() {
        // E.g. startClose then close leaves both flags true, so this gives false; close without
        // startClose also gives false.
        return closing && !closed;
    }

    @Override
    public void connected(Channel channel) throws RemotingException {
        handler.connected(channel);
    }

    @Override
    public void disconnected(Channel channel) throws RemotingException {
        handler.disconnected(channel);
    }

    @Override
    public void send(Channel channel, Object message) throws RemotingException {
        handler.send(channel, message);
    }

    @Override
    public void received(Channel channel, Object message) throws RemotingException {
        handler.received(channel, message);
    }

    @Override
    public void IdleStateTrigger(Channel channel, ChannelState channelState) throws RemotingException {
        handler.IdleStateTrigger(channel, channelState);
    }

    @Override
    public void caught(Channel channel, Throwable throwable) throws RemotingException {
        handler.caught(channel, throwable);
    }
}
