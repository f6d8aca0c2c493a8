/*
 * Netty inbound handler that logs connects, disconnects and errors with the remote IP or the
 * channel. It passes every event on through super, so later handlers in the pipeline still receive
 * it.
 */
package com.tencent.cloud.task.sdk.core.remoting.handler;

import com.tencent.cloud.task.sdk.core.utils.IPUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingHandler extends ChannelInboundHandlerAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if(LOG.isDebugEnabled()) {
            LOG.debug("connect to remote server, remote ip: {}", IPUtil.getIP(ctx.channel()));
        }
        // Logs before forwarding, while channelInactive forwards first and logs afterwards.
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        if(LOG.isDebugEnabled()) {
            LOG.debug("disconnect to remote server, remote ip: {}", IPUtil.getIP(ctx.channel()));
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // super forwards the exception to the next handler in the pipeline before it is logged
        // here.
        super.exceptionCaught(ctx, cause);
        if(LOG.isDebugEnabled()) {
            // Logged at error level, but only when debug logging is enabled.
            LOG.error("channel occur error. " + ctx.channel(), cause);
        }
    }
}
