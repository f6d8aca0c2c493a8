/*
 * Opens and keeps one outbound TCP connection for a client, using Netty on an event loop group
 * shared by every instance. The AbstractClient base class drives these hooks: doOpen builds the
 * bootstrap and handler chain, doConnect dials and swaps in the new channel, and doDisconnect and
 * doClose clean up. Inbound frames pass through an idle detector, a decoder and the client
 * handler, and all events reach the DispatchHandler made in doOpen. getChannel exposes the live
 * Netty channel, wrapped in NettyChannel, or null when the connection is down.
 */
package com.tencent.cloud.task.sdk.core;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.Constants;
import com.tencent.cloud.task.sdk.core.codec.NettyCodecAdapter;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.AbstractClient;
import com.tencent.cloud.task.sdk.core.remoting.NettyChannel;
import com.tencent.cloud.task.sdk.core.remoting.NettyClientHandler;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.handler.DispatchHandler;
import com.tencent.cloud.task.sdk.core.utils.IPUtil;
import com.tencent.cloud.task.sdk.core.utils.ProcessUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * netty client
 *
 */
public class NettyClient extends AbstractClient {
    /**
     * Shared by every instance and by the shutdown hook.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * This group is static, so every client's I/O runs on the same Constants.DEFAULT_IO_THREADS
     * threads. It lives until JVM shutdown, not until a client closes.
     */
    private static final NioEventLoopGroup nioEventLoopGroup = new NioEventLoopGroup(Constants.DEFAULT_IO_THREADS,
            new DefaultThreadFactory("NettyClientWorker"));
    private Bootstrap bootstrap;
    /**
     * The field is volatile because connect, close and I/O threads read and replace it. It is null
     * before the first successful connect and after a connect made while the client was closed.
     */
    private volatile Channel channel;
    private volatile ChannelEventHandler dispatchHandler;

    static {
        // Stops the shared group once at JVM exit, with a 3 s quiet period and a 15 s limit. The
        // isShutdown check skips this when the group is already stopped.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!nioEventLoopGroup.isShutdown()) {
                nioEventLoopGroup.shutdownGracefully(3, 15, TimeUnit.SECONDS);
                LOG.info("netty client hook start. pid: {} preparing exit", ProcessUtil.getPid());
            }
        }));
    }

    public NettyClient(final NodeURL url, final ChannelEventHandler handler) throws RemotingException {
        super(url, handler);
    }

    @Override
    protected void doOpen() throws RemotingException {

        // This only configures the bootstrap. No connection is made until doConnect. Pooled
        // buffers, keep-alive and no-Nagle apply to every channel it creates.
        bootstrap = new Bootstrap();
        bootstrap.group(nioEventLoopGroup)
                .option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .channel(NioSocketChannel.class);

        // A single dispatch handler wraps the base class's event handler. It is shared by the
        // client handler and by each channel's codec.
        this.dispatchHandler = new DispatchHandler(getURL(), getChannelEventHandler());
        final NettyClientHandler nettyClientHandler = new NettyClientHandler(getURL(), dispatchHandler);

        // The initializer runs once per new connection. Each connection gets its own codec
        // adapter, while nettyClientHandler is one instance reused across reconnects.
        bootstrap.handler(new ChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                NettyCodecAdapter adapter = new NettyCodecAdapter(getURL(), dispatchHandler);
                // The idle handler fires a writer-idle event after 9500 ms with no outbound
                // writes. Read and all-idle checks are off (0).
                ch.pipeline()
                        .addLast("client-idle-handler", new IdleStateHandler(0, 9500, 0, TimeUnit.MILLISECONDS))
                        .addLast("decoder", adapter.getDecoder())
                        .addLast("handler", nettyClientHandler)
                        .addLast("encoder", adapter.getEncoder())
                ;
            }
        });
    }

    @Override
    protected void doConnect() throws RemotingException {
        final long start = System.currentTimeMillis();
        // Uses the address supplied by the base class. The wait below is capped at 5000 ms.
        ChannelFuture future = bootstrap.connect(getAddress());
        try {
            // Interrupts are ignored while waiting. If ret is false, the connect is still pending
            // after 5000 ms.
            boolean ret = future.awaitUninterruptibly(5000, TimeUnit.MILLISECONDS);

            if (ret && future.isSuccess()) {
                Channel newChannel = future.channel();
                try {
                    // Close old channel
                    Channel oldChannel = this.channel; // copy reference
                    // A reconnect replaces the previous channel. The old one is closed and its
                    // NettyChannel wrapper removed before the field is overwritten.
                    if (oldChannel != null) {
                        try {
                            if (LOG.isInfoEnabled()) {
                                LOG.info("Close old netty channel " + oldChannel + " on create new netty channel " + newChannel);
                            }
                            oldChannel.close();
                        } finally {
                            NettyChannel.removeChannelIfDisconnected(oldChannel);
                        }
                    }
                } finally {
                    // If the client was closed during the dial, the new connection is dropped and
                    // the field cleared, so a closed client does not keep a live socket.
                    if (this.isClosed()) {
                        try {
                            if (LOG.isInfoEnabled()) {
                                LOG.info("Close new netty channel " + newChannel + ", because the client closed.");
                            }
                            newChannel.close();
                        } finally {
                            this.channel = null;
                            NettyChannel.removeChannelIfDisconnected(newChannel);
                        }
                    } else {
                        this.channel = newChannel;
                    }
                }
            } else if (future.cause() != null) {
                // If Netty reports a cause, it is wrapped. The other case is a timeout, and its
                // message reports the elapsed time and local IP.
                throw new RemotingException(this, "failed to connect to server " + getRemoteAddress() + ", error message is:" + future.cause().getMessage(), future.cause());
            } else {
                throw new RemotingException(this, "failed to connect to server " + getRemoteAddress() + " client-side timeout "
                        + 5000 + "ms" + " (elapsed: " + (System.currentTimeMillis() - start) + "ms) from netty client "
                        + IPUtil.getLocalIP());
            }
        } finally {
            // A connect still pending after the wait is cancelled, so it cannot open later.
            if (!isConnected()) {
                future.cancel(true);
            }
        }
    }

    @Override
    protected void doDisconnect() {
        // Only the NettyChannel wrapper is removed here. A failure is logged as a warning and
        // never rethrown.
        try {
            NettyChannel.removeChannelIfDisconnected(channel);
        } catch (Throwable t) {
            LOG.warn(t.getMessage());
        }
    }

    @Override
    protected void doClose() throws RemotingException {
        super.doClose();
    }

    @Override
    protected com.tencent.cloud.task.sdk.core.remoting.spi.Channel getChannel() {
        // Reads the volatile field once, so the null and active check runs on a stable reference.
        Channel c = channel;
        if (c == null || !c.isActive()) {
            return null;
        }
        // Returns the cached NettyChannel wrapper for this Netty channel, or creates one bound to
        // the URL and dispatch handler.
        return NettyChannel.getOrAddChannel(channel, getURL(), dispatchHandler);
    }

    public io.netty.channel.Channel getNettyChannel() {
        return channel;
    }

    @Override
    public ChannelEventHandler getDispatchHandler() {
        return dispatchHandler;
    }
}
