/*
 * Serves task workers over one Netty event loop and keeps what they send for tests to read.
 * start() gives each connection its own decoder and encoder around a NettyServerHandler, all
 * sharing one DispatchHandler that passes decoded messages to received(). A registration maps the
 * worker's device id to its channel, and pushTask and terminate look up that map, so sending to a
 * device that has not registered, or whose channel has disconnected, throws RemotingException.
 * Reports are stored with their execute log decoded and decompressed, and awaitReport polls them
 * every 20 ms. Call start() before stop(), because stop() shuts down the event loop group and the
 * dispatch handler that start() creates. loadSettings lets system properties override only keys
 * that are already present in scheduler.properties.
 */
package com.tencent.cloud.task.stub;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.protocol.message.ActionCmdMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.HeartBeatAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.HeartBeatMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.common.protocol.message.PushTaskMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.RegistryAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.RegistryMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.ReportMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.TaskExecuteMeta;
import com.tencent.cloud.task.sdk.core.MessageSender;
import com.tencent.cloud.task.sdk.core.codec.NettyCodecAdapter;
import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.NettyServerHandler;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.handler.DispatchHandler;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.utils.ExecuteLogUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the task scheduling server that task workers connect to. It listens on the host and
 * port of its settings with the core's codec, acks registrations and heartbeats, pushes tasks and
 * terminate commands to registered workers, and prints and keeps the acks and reports it gets.
 * It does no scheduling of its own.
 */
public class StandInScheduler implements ChannelEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final Properties settings;

    private final AtomicInteger taskSeq = new AtomicInteger();

    private final Map<String, Channel> workers = new ConcurrentHashMap<>();

    private final List<RegistryMessage> registrations = new CopyOnWriteArrayList<>();

    private final List<Message> acks = new CopyOnWriteArrayList<>();

    private final List<ReportMessage> reports = new CopyOnWriteArrayList<>();

    private volatile Consumer<String> onRegistered = deviceId -> { };

    private NioEventLoopGroup group;

    private DispatchHandler dispatchHandler;

    public StandInScheduler(Properties settings) {
        this.settings = settings;
    }

    /**
     * Settings from scheduler.properties on the class path, overridden by system properties.
     */
    public static Properties loadSettings() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = StandInScheduler.class.getResourceAsStream("/scheduler.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
        }
        return settings;
    }

    /**
     * Binds the host and port of the settings; returns the port bound.
     */
    public int start() throws InterruptedException {
        NodeURL url = new NodeURL();
        dispatchHandler = new DispatchHandler(url, this);
        NettyServerHandler serverHandler = new NettyServerHandler(url, dispatchHandler);
        group = new NioEventLoopGroup(1);
        io.netty.channel.Channel server = new ServerBootstrap().group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<io.netty.channel.Channel>() {
                    @Override
                    protected void initChannel(io.netty.channel.Channel ch) {
                        NettyCodecAdapter codec = new NettyCodecAdapter(url, dispatchHandler);
                        ch.pipeline().addLast(codec.getDecoder(), serverHandler, codec.getEncoder());
                    }
                })
                .bind(settings.getProperty("scheduler.host"), Integer.parseInt(settings.getProperty("scheduler.port")))
                .sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    public void stop() {
        dropWorkers();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        dispatchHandler.close();
    }

    /**
     * Called with the device id of each worker that registers, after its ack.
     */
    public void setOnRegistered(Consumer<String> onRegistered) {
        this.onRegistered = onRegistered;
    }

    /**
     * Pushes a java task (class name) to a registered worker; returns the ids of the execution.
     */
    public TaskExecuteMeta pushTask(String deviceId, String taskClass, long timeOutMs) throws RemotingException {
        int n = taskSeq.incrementAndGet();
        TaskExecuteMeta meta = new TaskExecuteMeta();
        meta.setTaskId("task-" + n);
        meta.setBatchId("batch-" + n);
        meta.setExecuteId("execute-" + n);
        meta.setExecuteLogId("log-" + n);
        PushTaskMessage push = new PushTaskMessage();
        push.setId(UUID.randomUUID().toString());
        push.setTaskMeta(meta);
        push.setTaskContent(taskClass);
        push.setTaskType("java");
        push.setTimeOut(timeOutMs);
        MessageSender.sendMessage(worker(deviceId), push);
        LOG.info("pushed {} to {}: {}", taskClass, deviceId, meta);
        return meta;
    }

    /**
     * Asks a worker to terminate an execution (command value 0).
     */
    public void terminate(String deviceId, TaskExecuteMeta meta) throws RemotingException {
        ActionCmdMessage cmd = new ActionCmdMessage();
        cmd.setId(UUID.randomUUID().toString());
        cmd.setTaskMeta(meta);
        cmd.setCmdValue(0);
        MessageSender.sendMessage(worker(deviceId), cmd);
        LOG.info("asked {} to terminate {}", deviceId, meta);
    }

    /**
     * Closes the connections of all workers.
     */
    public void dropWorkers() {
        workers.values().forEach(Channel::close);
        workers.clear();
    }

    public List<RegistryMessage> getRegistrations() {
        return registrations;
    }

    public List<Message> getAcks() {
        return acks;
    }

    /**
     * Waits up to timeoutMs for the first report of an execution; null if none came.
     */
    public ReportMessage awaitReport(String executeId, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        do {
            for (ReportMessage report : reports) {
                if (executeId.equals(report.getTaskMeta().getExecuteId())) {
                    return report;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    private Channel worker(String deviceId) throws RemotingException {
        Channel channel = workers.get(deviceId);
        if (channel == null) {
            throw new RemotingException(null, "worker " + deviceId + " is not registered");
        }
        return channel;
    }

    @Override
    public void received(Channel channel, Object message) throws RemotingException {
        if (message instanceof RegistryMessage) {
            RegistryMessage registry = (RegistryMessage) message;
            String deviceId = registry.getToken().getDeviceId();
            registrations.add(registry);
            workers.put(deviceId, channel);
            RegistryAckMessage ack = new RegistryAckMessage();
            ack.setSeqId(registry.getSeqId());
            channel.send(ack);
            LOG.info("registered worker {} of group {}, sdk {}", deviceId, registry.getToken().getGroupId(),
                    registry.getSdkVersion());
            onRegistered.accept(deviceId);
        } else if (message instanceof HeartBeatMessage) {
            HeartBeatAckMessage ack = new HeartBeatAckMessage();
            ack.setSeqId(((HeartBeatMessage) message).getSeqId());
            channel.send(ack);
        } else if (message instanceof ReportMessage) {
            ReportMessage report = (ReportMessage) message;
            report.setExecuteLog(ExecuteLogUtil.decodeAndDecompress(report.getExecuteLog()));
            reports.add(report);
            LOG.info("report of {}: state {}, log:\n{}", report.getTaskMeta(), report.getTaskState(), report.getExecuteLog());
        } else if (message instanceof Message) {
            acks.add((Message) message);
            LOG.info("got {}", message);
        }
    }

    @Override
    public void connected(Channel channel) {
    }

    @Override
    public void disconnected(Channel channel) {
        workers.values().remove(channel);
    }

    @Override
    public void send(Channel channel, Object message) {
    }

    @Override
    public void IdleStateTrigger(Channel channel, ChannelState channelState) {
    }

    @Override
    public void caught(Channel channel, Throwable throwable) {
        LOG.warn("channel {} failed: {}", channel, throwable.getMessage());
    }

    /**
     * Starts the stand-in with its settings and pushes the configured task to each worker that
     * registers; runs until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        Properties settings = loadSettings();
        StandInScheduler scheduler = new StandInScheduler(settings);
        String taskClass = settings.getProperty("scheduler.task.class", "");
        long timeOut = Long.parseLong(settings.getProperty("scheduler.task.timeout.ms"));
        long terminateAfter = Long.parseLong(settings.getProperty("scheduler.terminate.after.ms"));
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        if (!taskClass.isEmpty()) {
            scheduler.setOnRegistered(deviceId -> {
                try {
                    TaskExecuteMeta meta = scheduler.pushTask(deviceId, taskClass, timeOut);
                    if (terminateAfter > 0) {
                        timer.schedule(() -> {
                            scheduler.terminate(deviceId, meta);
                            return null;
                        }, terminateAfter, TimeUnit.MILLISECONDS);
                    }
                } catch (RemotingException e) {
                    LOG.warn("push to {} failed: {}", deviceId, e.getMessage());
                }
            });
        }
        int port = scheduler.start();
        LOG.info("stand-in scheduler listening on {}:{}", settings.getProperty("scheduler.host"), port);
    }
}
