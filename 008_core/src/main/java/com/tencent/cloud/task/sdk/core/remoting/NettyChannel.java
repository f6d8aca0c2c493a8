package com.tencent.cloud.task.sdk.core.remoting;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

import io.netty.channel.ChannelFuture;

import java.lang.invoke.MethodHandles;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Channel over one Netty channel. One wrapper is kept per active Netty channel, so its
 * attributes last as long as the connection.
 */
public final class NettyChannel implements Channel {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private static final ConcurrentHashMap<io.netty.channel.Channel, NettyChannel> CHANNEL_MAP = new ConcurrentHashMap<>();

    private final io.netty.channel.Channel channel;

    private final NodeURL url;

    private final ChannelEventHandler handler;

    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    private volatile boolean closed;

    private NettyChannel(io.netty.channel.Channel channel, NodeURL url, ChannelEventHandler handler) {
        this.channel = channel;
        this.url = url;
        this.handler = handler;
    }

    /**
     * Returns the wrapper of the Netty channel, creating it if needed; it is cached only while the
     * Netty channel is active. Null for a null channel.
     */
    public static NettyChannel getOrAddChannel(io.netty.channel.Channel ch, NodeURL url, ChannelEventHandler handler) {
        if (ch == null) {
            return null;
        }
        NettyChannel ret = CHANNEL_MAP.get(ch);
        if (ret == null) {
            NettyChannel nettyChannel = new NettyChannel(ch, url, handler);
            if (ch.isActive()) {
                ret = CHANNEL_MAP.putIfAbsent(ch, nettyChannel);
            }
            if (ret == null) {
                ret = nettyChannel;
            }
        }
        return ret;
    }

    /**
     * Drops the wrapper of a Netty channel that is no longer active.
     */
    public static void removeChannelIfDisconnected(io.netty.channel.Channel ch) {
        if (ch != null && !ch.isActive()) {
            CHANNEL_MAP.remove(ch);
        }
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
    public InetSocketAddress getLocalAddress() {
        return (InetSocketAddress) channel.localAddress();
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return (InetSocketAddress) channel.remoteAddress();
    }

    @Override
    public boolean isConnected() {
        return !closed && channel.isActive();
    }

    @Override
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public void setAttribute(String key, Object value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    @Override
    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    /**
     * Writes the message and waits until the write is done.
     */
    @Override
    public void send(Object message) throws RemotingException {
        ChannelFuture future = channel.writeAndFlush(message);
        future.awaitUninterruptibly();
        checkSent(message, future);
    }

    /**
     * Writes the message and waits at most timeoutMilli ms for the write to be done.
     */
    @Override
    public void send(Object message, long timeoutMilli) throws RemotingException {
        ChannelFuture future = channel.writeAndFlush(message);
        boolean done = future.awaitUninterruptibly(timeoutMilli, TimeUnit.MILLISECONDS);
        if (!done) {
            throw new RemotingException(this, "Failed to send message " + message + " to " + getRemoteAddress()
                    + " in timeout(" + timeoutMilli + "ms) limit");
        }
        checkSent(message, future);
    }

    private void checkSent(Object message, ChannelFuture future) throws RemotingException {
        Throwable cause = future.cause();
        if (cause != null) {
            throw new RemotingException(this, "Failed to send message " + message + " to " + getRemoteAddress()
                    + ", cause: " + cause.getMessage(), cause);
        }
    }

    /**
     * Marks the wrapper closed, drops it from the cache and closes the Netty channel.
     */
    @Override
    public void close() {
        closed = true;
        CHANNEL_MAP.remove(channel);
        attributes.clear();
        if (LOG.isDebugEnabled()) {
            LOG.debug("close netty channel {}", channel);
        }
        channel.close();
    }

    @Override
    public void close(int timeout) {
        close();
    }

    /**
     * A single connection has nothing to drain before close.
     */
    @Override
    public void startClose() {
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public String toString() {
        return "NettyChannel [channel=" + channel + "]";
    }
}
