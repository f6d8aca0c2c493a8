/*
 * Client-side Netty pipeline handler that turns Netty channel events into calls on a
 * ChannelEventHandler. Each event first resolves the Netty channel to a NettyChannel through
 * NettyChannel.getOrAddChannel with this handler's fixed URL, then forwards the event. It calls
 * NettyChannel.removeChannelIfDisconnected on failure paths, and always after inactive, write and
 * exception events. Outgoing writes are passed on first and reported afterwards from the write
 * promise, so the send event reflects the real outcome.
 */
package com.tencent.cloud.task.sdk.core.remoting;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.remoting.exchange.Response;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.utils.ThrowableUtils;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Sharable is allowed because the only state is two final fields set in the constructor, so one
 * instance can sit in many pipelines.
 */
@ChannelHandler.Sharable
public class NettyClientHandler extends ChannelDuplexHandler {

    private final ChannelEventHandler dispatchHandler;

    private final NodeURL url;

    /**
     * Both arguments are required; a null is rejected here rather than failing on the first event.
     */
    public NettyClientHandler(NodeURL url, ChannelEventHandler dispatchHandler) {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }

        if (dispatchHandler == null) {
            throw new IllegalArgumentException("dispatchHandler == null");
        }

        this.url = url;
        this.dispatchHandler = dispatchHandler;
    }

    /**
     * Errors from the connected callback are swallowed after the channel cleanup, so they never
     * reach Netty's exception path.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        try {
            dispatchHandler.connected(channel);
        } catch (Throwable t) {
            NettyChannel.removeChannelIfDisconnected(ctx.channel());
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        try {
            dispatchHandler.disconnected(channel);
        } catch (Throwable t) {
        } finally {
            NettyChannel.removeChannelIfDisconnected(ctx.channel());
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        try {
            dispatchHandler.received(channel, msg);
        } catch (Throwable t) {
            NettyChannel.removeChannelIfDisconnected(ctx.channel());
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise)
        throws Exception {
        super.write(ctx, msg, promise);
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        // The listener runs once the write has completed, whether it succeeded or failed.
        promise.addListener(future -> {
            try {
                if (future.isSuccess()) {
                    // 消息发送成功，则触发 send 事件
                    dispatchHandler.send(channel, msg);
                } else {
                    // A failed write of a Message becomes a Response with the same seqId, status 1
                    // and the failure text, fed back through received. The failure therefore
                    // arrives the same way a reply for that seqId would. Failed writes of other
                    // objects are not reported.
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
        // Only IdleStateEvent is translated; every event, idle or not, still continues down the
        // pipeline through super.
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        if (evt instanceof IdleStateEvent) {
            ChannelState channelIdleState = toChannelState(((IdleStateEvent) evt).state());
            try {
                dispatchHandler.IdleStateTrigger(channel, channelIdleState);
            } catch (Throwable t) {
                NettyChannel.removeChannelIfDisconnected(ctx.channel());
            }
        }
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
        throws Exception {
        NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);
        try {
            // The exception is not passed further down the pipeline; the handler's caught is its
            // only consumer.
            dispatchHandler.caught(channel, cause);
        } finally {
            NettyChannel.removeChannelIfDisconnected(ctx.channel());
        }
    }

    /**
     * Any state other than ALL_IDLE and READER_IDLE, which is WRITER_IDLE, maps to WRITER_IDLE.
     */
    private ChannelState toChannelState(IdleState idleState) {
        return idleState == IdleState.ALL_IDLE ? ChannelState.ALL_IDLE :
            idleState == IdleState.READER_IDLE ? ChannelState.READER_IDLE : ChannelState.WRITER_IDLE;
    }
}
