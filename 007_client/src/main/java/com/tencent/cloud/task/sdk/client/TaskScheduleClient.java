/*
 * Starts and stops the worker side of the task scheduling connection. init turns the client
 * configuration into a NodeURL whose attributes carry the task factory, thread pool executor,
 * fault type and other settings. It then sets up log storage and the command handlers and connects
 * a NettyClient to the server. When that connect fails, the fault type decides what happens:
 * FAILFAST throws, FAILOVER keeps retrying on a background thread, and FAILTIME retries on the
 * calling thread. The initialized and closed flags pair init with stop.
 */
package com.tencent.cloud.task.sdk.client;

import com.tencent.cloud.task.sdk.client.config.ClientConfig;
import com.tencent.cloud.task.sdk.client.constants.Const;
import com.tencent.cloud.task.sdk.client.constants.TaskLogType;
import com.tencent.cloud.task.sdk.client.exception.SchedulerException;
import com.tencent.cloud.task.sdk.client.model.ClientConnectRetryAction;
import com.tencent.cloud.task.sdk.client.remoting.ActionCmdHandler;
import com.tencent.cloud.task.sdk.client.remoting.ExecuteFuture;
import com.tencent.cloud.task.sdk.client.remoting.TaskReceivedCmdHandler;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTaskFactory;
import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.CmdType;
import com.tencent.cloud.task.sdk.common.consts.FaultType;
import com.tencent.cloud.task.sdk.core.NettyClient;
import com.tencent.cloud.task.sdk.core.consts.ThreadPoolType;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.handler.ClientChannelHandler;
import com.tencent.cloud.task.sdk.core.handler.CmdHandlerFactory;
import com.tencent.cloud.task.sdk.core.handler.HeartbeatAckCmdHandler;
import com.tencent.cloud.task.sdk.core.handler.RegistryAckCmdHandler;
import com.tencent.cloud.task.sdk.core.remoting.support.ClientRegistry;
import com.tencent.cloud.task.sdk.core.thread.pool.ThreadPool;
import com.tencent.cloud.task.sdk.core.thread.pool.cache.CacheThreadPool;
import com.tencent.cloud.task.sdk.core.thread.pool.fixed.FixedThreadPool;
import com.tencent.cloud.task.sdk.core.thread.pool.limit.LimitThreadPool;
import com.tencent.cloud.task.sdk.core.utils.RetryUtil;
import com.tencent.cloud.task.sdk.core.utils.VersionUtil;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client
 */
public final class TaskScheduleClient {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Set by the first init of a cycle. It is cleared by stop, or by a FAILFAST connect failure,
     * so that init can run again.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Raised by stop and read by the retry action and the FAILOVER thread, so that no new
     * connection outlives a stop.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);

    private volatile NettyClient nettyClient;

    private static NodeURL createNodeUrl(final ClientConfig cc) {
        final NodeURL nodeURL = new NodeURL();
        nodeURL.setGroupId(cc.getGroupId());
        nodeURL.setDeviceId(cc.getDeviceId());
        nodeURL.setToken(cc.getToken());
        nodeURL.setPort(cc.getServerPort());
        nodeURL.setIp(cc.getServerIp());
        nodeURL.setAttributes(cc.getAttributes());
        FaultType faultType = cc.getFaultType();
        // A missing fault type is written back into the config as FAILOVER. init later reads the
        // same config, and the attribute added below is therefore never null.
        if (null == faultType) {
            cc.setFaultType(FaultType.FAILOVER);
        }

        // 添加配置的工厂
        ExecutableTaskFactory factory = cc.getFactory();
        if (null != factory) {
            nodeURL.addAttribute("task.generate.factory", factory);
        }
        // 并发
        ThreadPoolType poolType = cc.getPoolType();
        if (null != poolType) {
            nodeURL.addAttribute("thread.pool.type", poolType);
        }
        // 设置工作线程数
        int workThread = cc.getTaskWorkerThread();
        // A zero or negative worker count adds no attribute.
        if (workThread > 0) {
            nodeURL.addAttribute("task.max.threads", workThread);
        }
        // logVersion
        nodeURL.addAttribute("clientVersion", VersionUtil.logVersion("Task-Client-Worker", "1.2.0"));

        nodeURL.addAttribute("task.fault.type", cc.getFaultType());

        return nodeURL;
    }

    private static void checkTaskFactory(NodeURL nodeURL) {
        Object factory = nodeURL.getAttribute("task.generate.factory");
        // The factory attribute is replaced when it is missing or when it holds any object that is
        // not an ExecutableTaskFactory.
        if (!(factory instanceof ExecutableTaskFactory)) {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            LOG.info("task generator factory config is not set. default task factory is used. and classLoader is: {}", classLoader.getClass().getName());

            // The default factory loads task classes through the context class loader of the
            // thread that calls init.
            nodeURL.addAttribute("task.generate.factory", new DefaultTaskFactory(classLoader));
        }
    }

    private static void registryRemoteHandler(NodeURL nodeURL) {
        // 【客户端】注册处理器
        CmdHandlerFactory.addHandler(CmdType.REGISTER_ACK, new RegistryAckCmdHandler(nodeURL));
        CmdHandlerFactory.addHandler(CmdType.HEART_BEAT_ACK, new HeartbeatAckCmdHandler(nodeURL));
        CmdHandlerFactory.addHandler(CmdType.PSH_CMD, new ActionCmdHandler(nodeURL));
        CmdHandlerFactory.addHandler(CmdType.PSH_DATA, new TaskReceivedCmdHandler(nodeURL));

        if (LOG.isDebugEnabled()) {
            LOG.info("task-client-worker add cmd handlers success.");
        }
    }

    private static void initLogStorage(NodeURL nodeURL) {
        String logDir = nodeURL.getAttribute("task.log.storage.dir", Const.TASK_LOG_FILE_DIR_DEFAULT);
        // The cast makes String.valueOf(Object) apply, so a missing attribute becomes the text
        // "null". Any value but "mem", in any letter case, therefore selects file storage, in the
        // configured directory or Const.TASK_LOG_FILE_DIR_DEFAULT.
        String logStorageType = String.valueOf((Object) nodeURL.getAttribute("task.log.storage.type"));
        if ("mem".equalsIgnoreCase(logStorageType)) {
            LogReporter.init(TaskLogType.MEM, logDir);
        } else {
            LogReporter.init(TaskLogType.FILE, logDir);
        }
    }

    private static void initThreadPool(NodeURL nodeURL) {
        // A missing pool type falls back to Const.DEFAULT_THREAD_POOL_TYPE. LIMITED and FIXED get
        // their own pools, and any other type gets a cached pool.
        ThreadPoolType poolType = nodeURL.getAttribute("thread.pool.type", Const.DEFAULT_THREAD_POOL_TYPE);
        ThreadPool pool;
        switch (poolType) {
            case LIMITED:
                pool = new LimitThreadPool();
                break;
            case FIXED:
                pool = new FixedThreadPool();
                break;
            default:
                pool = new CacheThreadPool();
                break;
        }
        //executor
        nodeURL.addAttribute("task.thread.executor", pool.getExecutor(nodeURL));
    }


    /**
     * 初始化
     *
     * @param clientConfig
     */
    public void init(final ClientConfig clientConfig) throws SchedulerException {
        // The null check and mustCheck run on every call, before the initialized flag is tested,
        // so a bad config throws even when the client is already running.
        if (clientConfig == null) {
            throw new IllegalArgumentException("clientConfig == null");
        }
        // 检查配置
        clientConfig.mustCheck();

        // Only the first call after construction, stop or a FAILFAST failure does any work;
        // repeated calls return quietly. The NodeURL is filled with the factory, executor and log
        // setup before the handlers and the client that receive it are created.
        if (this.initialized.compareAndSet(false, true)) {
            this.closed.set(false);
            NodeURL nodeURL = createNodeUrl(clientConfig);
            checkTaskFactory(nodeURL);
            initThreadPool(nodeURL);
            initLogStorage(nodeURL);
            registryRemoteHandler(nodeURL);

            // 连接客户端对象
            nodeURL.addAttribute("ClientConnectCallback", new ClientRegistry(nodeURL));

            FaultType faultType = clientConfig.getFaultType();

            // 客户端对象
            final ClientChannelHandler channelHandler = new ClientChannelHandler(nodeURL);
            try {
                this.nettyClient = new NettyClient(nodeURL, channelHandler);
                this.nettyClient.connect();
            } catch (RemotingException e) {
                // 注册失败
                if (faultType == FaultType.FAILFAST) {
                    // FAILFAST gives up at once; the flag is cleared so that init can try again.
                    this.initialized.set(false);
                    throw new SchedulerException(e.getMessage(), e);
                }
                // FAILOVER and FAILTIME retry inside this call. For any other fault type it does
                // nothing, so init returns with no client and no exception.
                faultClientConnect(nodeURL, channelHandler);
            }
        }
    }

    /**
     * 停止客户端
     */
    public void stop() {
        if (this.nettyClient != null) {
            // The closed flag is raised only when a client exists, and only the first stop of a
            // cycle closes it. A failure to close is logged, not thrown.
            if (this.closed.compareAndSet(false, true)) {
                try {
                    this.nettyClient.close();
                } catch (Throwable t) {
                    LOG.warn("close task schedule client failed. msg: " + t.getMessage(), t);
                }
            }

            // A later init clears closed again, so that stop closes the new client.
            this.initialized.compareAndSet(true, false);
        }
        // Runs on every stop, whether or not there is a client.
        ExecuteFuture.close();
    }


    /**
     * 客户端注册失败重试任务
     *
     * @param nodeURL
     * @param clientChannelHandler
     */
    private void faultClientConnect(final NodeURL nodeURL, ClientChannelHandler clientChannelHandler) {

        // createNodeUrl already set this attribute from the config, so the FAILTIME default
        // applies only if the attribute is absent.
        final FaultType faultType = nodeURL.getAttribute("task.fault.type", FaultType.FAILTIME);

        // 连接服务端
        // After stop an attempt connects nothing and ends the retries.
        ClientConnectRetryAction connectAction = new ClientConnectRetryAction(nodeURL, clientChannelHandler) {
            @Override
            public NettyClient invoke() throws Throwable {
                return closed.get() ? null : super.invoke();
            }
        };

        // 重试退出策略
        if (faultType == FaultType.FAILOVER) {
            new Thread(() -> {
                try {
                    // Retries every 2000 ms until a connect succeeds or stop is called, on a
                    // separate thread so that init returns at once. nettyClient is volatile so
                    // stop sees the result.
                    Object obj = RetryUtil.addRetryAction(connectAction, Integer.MAX_VALUE, 2000);
                    // A null result from an attempt after stop fails this check, so nettyClient
                    // keeps its old value.
                    if (obj instanceof NettyClient) {
                        TaskScheduleClient.this.nettyClient = (NettyClient) obj;
                        // A stop during the last attempt did not see this client: close it here.
                        if (closed.get()) {
                            ((NettyClient) obj).close();
                        }
                    }
                } catch (Throwable throwable) {
                    LOG.error("register client retry exit, fault type is '" + faultType + "',caused by error:", throwable);
                }
            }).start();
        }
        if (faultType == FaultType.FAILTIME) {
            try {
                // Runs on the calling thread, so init blocks through the attempts, with 3 passed
                // as the count and 2000 as the delay. If all attempts fail, the error is only
                // logged and init returns without a client.
                Object obj = RetryUtil.addRetryAction(connectAction, 3, 2000);
                if (obj instanceof NettyClient) {
                    TaskScheduleClient.this.nettyClient = (NettyClient) obj;
                }
            } catch (Throwable throwable) {
                LOG.error(throwable.getMessage(), throwable);
            }
        }

    }

}
