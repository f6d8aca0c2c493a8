/*
 * Server-side Netty handler that forwards connection, read, write, idle and exception events to a
 * ChannelEventHandler and keeps a live map of connected peers. Each event resolves the Netty
 * channel to a NettyChannel via NettyChannel.getOrAddChannel. channelActive passes a
 * per-connection copy of the URL from initURL, while the other events pass the shared URL. The
 * channels map is keyed by the string from IPUtil.getRemoteIPAddress; it gains an entry on
 * activation and loses it on inactivation or an ALL_IDLE timeout, and getChannels exposes that
 * same map. Failed writes of Message objects come back as error Responses through received.
 */
package com.tencent.cloud.task.sdk.core.remoting;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.remoting.exchange.Response;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.utils.IPUtil;
import com.tencent.cloud.task.sdk.core.utils.ThrowableUtils;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The same instance handles every accepted connection, which is why the peer map is a
 * ConcurrentHashMap that may be updated from several event loop threads.
 */
@ChannelHandler.Sharable
public class NettyServerHandler extends ChannelDuplexHandler {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final ChannelEventHandler dispatchHandler;

    private final NodeURL url;

    /**
     * Keyed by remote address string: a later connection with the same key replaces the earlier
     * entry, and removal by key drops whichever channel is stored under it at the time.
     */
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    public NettyServerHandler(NodeURL url, ChannelEventHandler dispatchHandler) {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }

        if (dispatchHandler == null) {
            throw new IllegalArgumentException("dispatchHandler == null");
        }

        this.url = url;
        this.dispatchHandler = dispatchHandler;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Copies the URL so the channel for this connection gets its own attribute map rather than
        // the shared one.
        NodeURL nodeURL = initURL(url);
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), nodeURL, dispatchHandler);
        try {
            // The entry is added before connected fires, so the handler can already find this peer
            // in the map.
            if (channel != null) {
                String remoteAddress = IPUtil.getRemoteIPAddress(ctx.channel().remoteAddress());
                channels.put(remoteAddress, channel);
                dispatchHandler.connected(channel);
            }
        } catch (Throwable t) {
            NettyChannel.removeChannelIfDisconnected(ctx.channel());
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The map entry is removed before notifying, so by the time disconnected runs the peer is
        // no longer listed.
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        try {
            String remoteAddress = IPUtil.getRemoteIPAddress(ctx.channel().remoteAddress());
            channels.remove(remoteAddress);
            dispatchHandler.disconnected(channel);
        } catch (Throwable t) {
            LOG.warn(t.getMessage(), t);
            NettyChannel.removeChannelIfDisconnected(ctx.channel());
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        try {
            dispatchHandler.received(channel, msg);
        } catch (Throwable t) {
            LOG.warn(t.getMessage(), t);
            NettyChannel.removeChannelIfDisconnected(ctx.channel());
        }
    }

    /**
     * Same as the client: the send event fires only after a successful write, and a failed Message
     * write becomes a status 1 Response with its seqId, delivered through received.
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise)
            throws Exception {
        super.write(ctx, msg, promise);
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        promise.addListener(future -> {
            try {
                if (future.isSuccess()) {
                    // 消息发送成功，则触发 send 事件
                    dispatchHandler.send(channel, msg);
                } else {
                    Throwable t = future.cause();
                    if (t != null && msg instanceof Message) {
                        Message message = (Message) msg;
                        Response response = new Response(message.getSeqId());
                        response.setStatus(1);
                        response.setErrorMessage(ThrowableUtils.toString(t));

                        dispatchHandler.received(channel, response);
                    }
                }
            } finally {
                NettyChannel.removeChannelIfDisconnected(ctx.channel());
            }
        });
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        String remoteAddress = IPUtil.getRemoteIPAddress(ctx.channel().remoteAddress());
        if (evt instanceof IdleStateEvent) {
            ChannelState channelIdleState = toChannelState(((IdleStateEvent) evt).state());
            try {
                dispatchHandler.IdleStateTrigger(channel, channelIdleState);
                // Only ALL_IDLE drops the peer from the map; reader or writer idle leaves it
                // listed. This method does not close the channel itself.
                if(channelIdleState == ChannelState.ALL_IDLE){
                    channels.remove(remoteAddress);
                }
            } catch (Throwable t) {
                LOG.warn(t.getMessage(), t);
                NettyChannel.removeChannelIfDisconnected(ctx.channel());
            }
        }
        // Every user event, idle or not, still continues down the pipeline.
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        try {
            dispatchHandler.caught(channel, cause);
        } finally {
            NettyChannel.removeChannelIfDisconnected(ctx.channel());
        }
    }

    /**
     * Any state other than ALL_IDLE and READER_IDLE maps to WRITER_IDLE.
     */
    private ChannelState toChannelState(IdleState idleState) {
        return idleState == IdleState.ALL_IDLE ? ChannelState.ALL_IDLE :
                idleState == IdleState.READER_IDLE ? ChannelState.READER_IDLE : ChannelState.WRITER_IDLE;
    }

    /**
     * Returns the live concurrent map, not a copy, so callers see later changes and can also
     * modify it.
     */
    public Map<String, Channel> getChannels() {
        return channels;
    }

    /**
     * Copies only dispatch threads, NIO loop threads, port, ip and attributes; any other NodeURL
     * settings keep their defaults in the copy. The attribute map is a new HashMap but holds the
     * same value objects, so mutable attribute values are still shared with the original.
     */
    public NodeURL initURL(NodeURL url){
        NodeURL nodeURL = new NodeURL();
        nodeURL.setDispatchThreads(url.getDispatchThreads());
        nodeURL.setNioLoopThreads(url.getNioLoopThreads());
        nodeURL.setPort(url.getPort());
        nodeURL.setIp(url.getIp());
        nodeURL.setAttributes(new HashMap<>(url.getAttributes()));
        return nodeURL;
    }
}
