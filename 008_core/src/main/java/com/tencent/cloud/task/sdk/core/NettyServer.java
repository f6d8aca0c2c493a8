/*
 * Runs the TCP server side of the remoting layer on Netty. The constructor builds the bootstrap,
 * the boss and worker groups, and the handler chain, but it does not bind. bind() must be called
 * to start listening on the URL's port on all interfaces. Accepted connections are tracked in the
 * channel map owned by NettyServerHandler, and their events go through a single DispatchHandler.
 * close() stops the dispatcher, closes the tracked connections and shuts down both groups.
 */
package com.tencent.cloud.task.sdk.core;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.Constants;
import com.tencent.cloud.task.sdk.core.codec.NettyCodecAdapter;
import com.tencent.cloud.task.sdk.core.remoting.NettyServerHandler;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.handler.DispatchHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.lang.invoke.MethodHandles;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * netty server
 *
 */
public class NettyServer {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private ServerBootstrap bootstrap;
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private final ChannelEventHandler eventHandler;
    private volatile ChannelEventHandler dispatchHandler;
    private final InetSocketAddress address;
    private Channel channel;
    private final NodeURL nodeURL;
    /**
     * This is the live map from NettyServerHandler, not a copy, so it reflects connections as they
     * come and go.
     */
    private Map<String, com.tencent.cloud.task.sdk.core.remoting.spi.Channel> channels;

    public NettyServer(final NodeURL url, final ChannelEventHandler eventHandler) {
        this.eventHandler = eventHandler;
        this.nodeURL = url;
        // Built from the port alone, so the server binds the wildcard address on that port.
        this.address = new InetSocketAddress(url.getPort());
        doOpen();
    }


    private void doOpen() {
        this.bootstrap = new ServerBootstrap();
        // One boss thread accepts connections, and the worker threads do the I/O. Both thread
        // factories make daemon threads, so they do not keep the JVM alive on their own.
        bossGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("NettyServerBoss", true));
        workerGroup = new NioEventLoopGroup(Constants.DEFAULT_IO_THREADS,
                new DefaultThreadFactory("NettyServerWorker", true));

        // The backlog, TCP_NODELAY and SO_REUSEADDR come from URL attributes, with defaults of
        // 1024, true and true.
        this.bootstrap.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_BACKLOG, nodeURL.getAttribute("SO_BACK_LOG", 1024))
                .childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
                .childOption(ChannelOption.TCP_NODELAY, nodeURL.getAttribute("TCP_NODELAY", true))
                .childOption(ChannelOption.SO_REUSEADDR, nodeURL.getAttribute("SO_REUSEADDR", true));

        // The dispatch handler is created once per server. Every accepted channel's codec and the
        // shared server handler feed it.
        this.dispatchHandler = new DispatchHandler(nodeURL, eventHandler);
        final NettyServerHandler serverHandler = new NettyServerHandler(nodeURL, dispatchHandler);
        // Keeps the handler's map so close() can reach every accepted connection.
        this.channels = serverHandler.getChannels();

        this.bootstrap.childHandler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                NettyCodecAdapter adapter = new NettyCodecAdapter(nodeURL, dispatchHandler);
                // A connection with neither reads nor writes for 30000 ms fires an all-idle event.
                // Reader and writer idle checks are off.
                ch.pipeline()
                        .addLast("server-idle-handler", new IdleStateHandler(0, 0, 30000, TimeUnit.MILLISECONDS))
                        .addLast("decoder", adapter.getDecoder())
                        .addLast("handler", serverHandler)
                        .addLast("encoder", adapter.getEncoder())
                ;
            }
        });
    }

    public void bind() {
        // Waits for the bind and throws its failure, such as a port in use; channel stays null
        // unless a bind succeeds, so close() skips it.
        bootstrap.bind(address).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    // Only a successful bind sets the listening channel. A failure only logs here,
                    // and the failure itself is thrown afterwards by syncUninterruptibly.
                    channel = future.channel();
                    LOG.info("bind netty server at tcp port: {} successfully", getBindAddress().getPort());
                } else {
                    LOG.error("bind netty server at tcp port: {} failed", getBindAddress().getPort(), future.cause());
                }
            }
        }).syncUninterruptibly();
    }

    public void close() {
        LOG.info("start close dispatchHandler");
        // The dispatcher is closed first, before any connection is torn down.
        dispatchHandler.close();
        try {
            if (channel != null) {
                // This adds a listener that logs when the listening channel finishes closing. The
                // listener does not close the channel itself, and the channel closes when the
                // groups shut down below.
                channel.closeFuture().addListener(future -> {
                    if (future.isSuccess()) {
                        LOG.info("close netty server " + getBindAddress() + " success");
                    } else {
                        LOG.warn("close netty server " + getBindAddress() + " fail. case: ", future.cause());
                    }
                });
            }
        } catch (Throwable t) {
            LOG.warn(t.getMessage(), t);
        }
        try {
            // Each accepted connection is closed separately. One failure is logged and the rest
            // still close.
            Collection<com.tencent.cloud.task.sdk.core.remoting.spi.Channel> channels = this.channels.values();
            if (channels.size() > 0) {
                for (com.tencent.cloud.task.sdk.core.remoting.spi.Channel channel : channels) {
                    try {
                        channel.close();
                    } catch (Throwable t) {
                        LOG.warn(t.getMessage(), t);
                    }
                }
            }
        } catch (Throwable t) {
            LOG.warn(t.getMessage(), t);
        }
        try {
            // Shutting down the groups closes any channels still registered on them, including the
            // listening channel.
            if (bootstrap != null) {
                // 关闭接受线程，关闭工作线程
                bossGroup.shutdownGracefully();
                workerGroup.shutdownGracefully();
            }
        } catch (Throwable e) {
            LOG.warn(e.getMessage(), e);
        }
    }

    private InetSocketAddress getBindAddress() {
        return address;
    }
}
