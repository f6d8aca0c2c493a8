/*
 * Runs a NettyClient against a real Netty server on a loopback port. It checks sending, replies,
 * heartbeats, registration time-outs under the fail-fast and fail-over fault types, retries,
 * default command handling, dispatch threading and port binding. The server pipeline is the core's
 * decoder, NettyServerHandler and encoder, with a DispatchHandler passing events to
 * AnsweringHandler. AnsweringHandler acks registrations and puts the reports, heartbeats and
 * registrations it receives on the shared RECEIVED queue. Tests read that queue through next,
 * which skips messages of other types.
 */
package com.tencent.cloud.task.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.CmdType;
import com.tencent.cloud.task.sdk.common.consts.FaultType;
import com.tencent.cloud.task.sdk.common.protocol.message.ClientToken;
import com.tencent.cloud.task.sdk.common.protocol.message.HeartBeatMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.common.protocol.message.PushTaskMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.RegistryAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.RegistryMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.ReportMessage;
import com.tencent.cloud.task.sdk.core.codec.NettyCodecAdapter;
import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.exception.TimeoutException;
import com.tencent.cloud.task.sdk.core.handler.ClientChannelHandler;
import com.tencent.cloud.task.sdk.core.handler.CmdHandlerFactory;
import com.tencent.cloud.task.sdk.core.handler.RegistryAckCmdHandler;
import com.tencent.cloud.task.sdk.core.remoting.NettyServerHandler;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.handler.DispatchHandler;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.remoting.support.ChannelEventRetrier;
import com.tencent.cloud.task.sdk.core.remoting.support.ChannelRetryMessage;
import com.tencent.cloud.task.sdk.core.remoting.support.ClientRegistry;
import com.tencent.cloud.task.sdk.core.utils.RetryUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A NettyClient talking to a server built from the core's codec and server handler on 127.0.0.1.
 */
public class MessageSenderTest {

    /**
     * Filled on the server side and drained by the tests, so it is a thread-safe blocking queue.
     */
    private static final BlockingQueue<Message> RECEIVED = new LinkedBlockingQueue<>();

    private static NioEventLoopGroup serverGroup;

    private static NettyClient client;

    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        NodeURL serverUrl = new NodeURL();
        // One DispatchHandler is shared by every accepted connection and by the server handler.
        ChannelEventHandler dispatch = new DispatchHandler(serverUrl, new AnsweringHandler());
        NettyServerHandler serverHandler = new NettyServerHandler(serverUrl, dispatch);
        serverGroup = new NioEventLoopGroup(1);
        // The bind to port 0 lets the OS pick a free port, which is read back below for the client
        // URLs.
        io.netty.channel.Channel server = new ServerBootstrap().group(serverGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<io.netty.channel.Channel>() {
                    @Override
                    protected void initChannel(io.netty.channel.Channel ch) {
                        NettyCodecAdapter codec = new NettyCodecAdapter(serverUrl, dispatch);
                        ch.pipeline().addLast(codec.getDecoder(), serverHandler, codec.getEncoder());
                    }
                })
                .bind("127.0.0.1", 0).sync().channel();

        port = ((InetSocketAddress) server.localAddress()).getPort();
        // clientUrl reads port, so it can only be called after the bind.
        NodeURL url = clientUrl("worker-1");
        // CmdHandlerFactory is global; this REGISTER_ACK handler is added before the client
        // connects and is never removed in this class.
        CmdHandlerFactory.addHandler(CmdType.REGISTER_ACK, new RegistryAckCmdHandler(url));
        client = new NettyClient(url, new ClientChannelHandler(url));
        client.connect();
    }

    @AfterClass
    public static void stop() {
        client.close();
        // A quiet period of 0 and a 1 s time-out, so shutdown does not wait for idle time.
        serverGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    private static NodeURL clientUrl(String deviceId) {
        NodeURL url = new NodeURL();
        url.setIp("127.0.0.1");
        url.setPort(port);
        url.setDeviceId(deviceId);
        url.setGroupId("group-1");
        url.setToken("token-1");
        return url;
    }

    @Test
    public void syncSendGetsItsReply() throws Throwable {
        RegistryMessage sent = registryMessage("worker-1");
        // Blocks until the server's RegistryAckMessage comes back; AnsweringHandler copies the
        // request's seqId into the ack, and the assertion below expects the reply to carry it.
        Object reply = MessageSender.syncSendMessage(client, sent).get();

        assertTrue(reply instanceof RegistryAckMessage);
        assertEquals(sent.getSeqId(), ((Message) reply).getSeqId());
        // The server's decoded copy shows that the token and version survived the round trip
        // through the codec.
        RegistryMessage got = next(RegistryMessage.class);
        assertEquals(sent.getId(), got.getId());
        assertEquals("1.2.0", got.getSdkVersion());
        assertEquals("worker-1", got.getToken().getDeviceId());
        assertEquals("group-1", got.getToken().getGroupId());
        assertEquals("token-1", got.getToken().getToken());
    }

    @Test
    public void heartbeatCarriesTheClientToken() throws Exception {
        // Only the URL is given, so the heartbeat's token is expected to be filled from the URL's
        // device id and token.
        MessageSender.sendHeartBeat(client, clientUrl("worker-1"));

        HeartBeatMessage got = next(HeartBeatMessage.class);
        assertEquals("worker-1", got.getToken().getDeviceId());
        assertEquals("token-1", got.getToken().getToken());
    }

    @Test
    public void unansweredRegistrationTimesOutAndFailsTheConnectUnderFailFast() {
        // AnsweringHandler never acks device "silent", so this registration can only time out.
        NodeURL url = clientUrl("silent");
        // Under FAILFAST the failed registration is expected to surface from connect as a
        // RemotingException whose cause is a TimeoutException.
        url.addAttribute("task.fault.type", FaultType.FAILFAST);
        // With a ClientRegistry as the connect callback, connect runs the registration.
        url.addAttribute("ClientConnectCallback", new ClientRegistry(url));
        try {
            new NettyClient(url, new ClientChannelHandler(url)).connect();
            fail("connected without a registration answer");
        } catch (RemotingException e) {
            assertEquals("register client failed.", e.getMessage());
            assertTrue(e.getCause() instanceof TimeoutException);
        }
    }

    @Test
    public void failoverRegistrationRetriesEndOnceTheChannelCloses() throws Exception {
        NodeURL url = clientUrl("silent");
        url.addAttribute("task.fault.type", FaultType.FAILOVER);
        url.addAttribute("client.connectTimeout", 300);
        url.addAttribute("ClientConnectCallback", new ClientRegistry(url));
        NettyClient silent = new NettyClient(url, new ClientChannelHandler(url));
        silent.connect();
        // Closing right after connect leaves the fail-over registration retries with no channel;
        // the loop below waits for them to stop.
        silent.close();

        // an attempt already under way waits out its 5 s reply time-out, then the retries end
        long deadline = System.currentTimeMillis() + 10000;
        while (retrying() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertFalse("registration still retried on a closed channel", retrying());
    }

    private static boolean retrying() {
        // True while any thread in the JVM has a RetryUtil frame on its stack, so retries started
        // by other tests count too.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(RetryUtil.class.getName())));
    }

    @Test
    public void retriedSendOnADisconnectedChannelFails() throws Exception {
        NodeURL url = clientUrl("worker-2");
        // This client is never connected, so no send attempt has a channel to use.
        NettyClient unconnected = new NettyClient(url, new ClientChannelHandler(url));
        try {
            // Must end in a RemotingException once the retries are used up; returning normally
            // means the message was taken as sent.
            MessageSender.sendMessageWithRetry(unconnected, registryMessage("worker-2"), 1000L, 10L);
            fail("a message to a disconnected channel was taken as sent");
        } catch (RemotingException expected) {
        } finally {
            unconnected.close();
        }
    }

    @Test
    public void commandWithNoHandlerGoesToTheDefaultHandler() throws Exception {
        BlockingQueue<Message> handled = new LinkedBlockingQueue<>();
        // The default handler is global state, so it is reset to null in finally.
        CmdHandlerFactory.setDefaultCmdHandler((channel, message) -> handled.add(message));
        try {
            PushTaskMessage push = new PushTaskMessage();
            // No handler for PSH_DATA is registered in this class, so the push falls to the
            // default; the poll without waiting below expects received to call it on this thread.
            new ClientChannelHandler(clientUrl("worker-1")).received(client, push);
            assertEquals(push, handled.poll());
        } finally {
            CmdHandlerFactory.setDefaultCmdHandler(null);
        }
    }

    @Test
    public void dispatchRunsEventsOnAllItsConfiguredThreads() throws Exception {
        NodeURL url = new NodeURL();
        url.setDispatchThreads(2);
        CountDownLatch bothRunning = new CountDownLatch(2);
        // Each event blocks until both events are running, so the latch reaches zero only when two
        // threads handle them at once. With one thread, the first event would hold it for up to 5
        // s and the 2 s wait below would fail.
        DispatchHandler dispatch = new DispatchHandler(url, new AnsweringHandler() {
            @Override
            public void received(Channel channel, Object message) {
                bothRunning.countDown();
                try {
                    bothRunning.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        dispatch.received(client, "first");
        dispatch.received(client, "second");
        assertTrue(bothRunning.await(2, TimeUnit.SECONDS));
        // Closed here because this dispatcher is separate from the server's.
        dispatch.close();
    }

    @Test
    public void bindingAPortInUseFails() throws Exception {
        // The ServerSocket holds its port for the whole block, so NettyServer must fail to bind
        // it.
        try (ServerSocket taken = new ServerSocket(0)) {
            NodeURL url = new NodeURL();
            url.setPort(taken.getLocalPort());
            NettyServer server = new NettyServer(url, new AnsweringHandler());
            try {
                server.bind();
                fail("bound a port in use");
            } catch (Exception expected) {
            } finally {
                // Closed even after a failed bind.
                server.close();
            }
        }
    }

    @Test
    public void failedSendIsRetriedByTheRetrier() throws Exception {
        // The first JSON encoding of this report throws, so the first send fails and only a
        // retried send can reach the server.
        FailingOnceReport report = new FailingOnceReport();
        report.setId("report-1");
        report.setTaskState(1);
        // The supplier gives the channels to send on; here that is the client's one channel.
        ChannelEventRetrier.addChannelRetryEvent(() -> Collections.singletonList((Channel) client),
                new ChannelRetryMessage("retry-1", 0, report, 0L));

        // Arrives only if the retrier sent again after the failed attempt, which the failed flag
        // confirms took place.
        ReportMessage got = next(ReportMessage.class);
        assertTrue(report.failed.get());
        assertEquals("report-1", got.getId());
    }

    /**
     * The next message of the type that the server received, waiting up to 8 s.
     */
    private static <T> T next(Class<T> type) throws InterruptedException {
        // Each poll waits only for the time left, so the whole search is bounded by 8 s.
        long deadline = System.currentTimeMillis() + 8000;
        Message message;
        do {
            message = RECEIVED.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } while (message != null && !type.isInstance(message));
        // Messages of other types were dropped; on time-out message is null, and type.cast(null)
        // returns null.
        return type.cast(message);
    }

    private static RegistryMessage registryMessage(String deviceId) {
        ClientToken token = new ClientToken();
        token.setDeviceId(deviceId);
        token.setGroupId("group-1");
        token.setToken("token-1");
        RegistryMessage message = new RegistryMessage();
        message.setId("reg-" + deviceId);
        message.setToken(token);
        message.setSdkVersion("1.2.0");
        return message;
    }

    /**
     * A report whose first encoding fails, so its first send fails.
     */
    public static class FailingOnceReport extends ReportMessage {
        /**
         * Set by the first getExecuteLog call; compareAndSet lets exactly one call throw.
         */
        final AtomicBoolean failed = new AtomicBoolean();

        @Override
        public String getExecuteLog() {
            if (failed.compareAndSet(false, true)) {
                throw new IllegalStateException("first encoding fails");
            }
            return super.getExecuteLog();
        }
    }

    /**
     * Keeps what it receives and acks registrations, except those of device "silent".
     */
    private static class AnsweringHandler implements ChannelEventHandler {
        @Override
        public void received(Channel channel, Object message) throws RemotingException {
            // Registrations from device "silent" get no ack, so their sender waits into its
            // time-out.
            if (message instanceof RegistryMessage && !"silent".equals(((RegistryMessage) message).getToken().getDeviceId())) {
                RegistryAckMessage ack = new RegistryAckMessage();
                // The ack carries the request's seqId and goes back on the channel the request
                // came from.
                ack.setSeqId(((Message) message).getSeqId());
                channel.send(ack);
            }
            // && binds tighter than ||, so the silent check applies only to registrations; reports
            // and heartbeats are always kept.
            if (message instanceof ReportMessage || message instanceof HeartBeatMessage || message instanceof RegistryMessage
                    && !"silent".equals(((RegistryMessage) message).getToken().getDeviceId())) {
                RECEIVED.add((Message) message);
            }
        }

        @Override
        public void connected(Channel channel) {
        }

        @Override
        public void disconnected(Channel channel) {
        }

        @Override
        public void send(Channel channel, Object message) {
        }

        @Override
        public void IdleStateTrigger(Channel channel, ChannelState channelState) {
        }

        @Override
        public void caught(Channel channel, Throwable throwable) {
        }
    }
}
