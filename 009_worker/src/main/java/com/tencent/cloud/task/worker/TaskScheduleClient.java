/*
 * Starts the worker side of the task scheduler and connects it to the server. init checks the
 * config, builds a NodeURL that carries every setting as an attribute, and then adds a task
 * factory, a thread pool executor, a log storage and the command handlers before opening a Netty
 * connection. The steps must keep this order, since each later one reads attributes written
 * earlier. When the connection fails, the fault type decides what happens: FAILFAST throws and
 * lets init run again, FAILOVER retries on a background thread, and FAILTIME retries a few times
 * on the caller's thread. stop closes the client at most once and always closes ExecuteFuture; the
 * static flags and the volatile client are the state shared between these paths.
 */
package com.tencent.cloud.task.worker;

import com.tencent.cloud.task.core.NettyClient;
import com.tencent.cloud.task.core.common.NodeURL;
import com.tencent.cloud.task.core.consts.CmdType;
import com.tencent.cloud.task.core.consts.FaultType;
import com.tencent.cloud.task.core.consts.ThreadPoolType;
import com.tencent.cloud.task.core.exception.RemotingException;
import com.tencent.cloud.task.core.handler.ClientChannelHandler;
import com.tencent.cloud.task.core.handler.CmdHandlerFactory;
import com.tencent.cloud.task.core.handler.HeartbeatAckCmdHandler;
import com.tencent.cloud.task.core.handler.RegistryAckCmdHandler;
import com.tencent.cloud.task.core.remoting.support.ClientRegistry;
import com.tencent.cloud.task.core.thread.pool.ThreadPool;
import com.tencent.cloud.task.core.thread.pool.cache.CacheThreadPool;
import com.tencent.cloud.task.core.thread.pool.eager.EagerThreadPool;
import com.tencent.cloud.task.core.thread.pool.fixed.FixedThreadPool;
import com.tencent.cloud.task.core.thread.pool.limit.LimitThreadPool;
import com.tencent.cloud.task.core.utils.RetryUtil;
import com.tencent.cloud.task.core.utils.VersionUtil;
import com.tencent.cloud.task.worker.config.ClientConfig;
import com.tencent.cloud.task.worker.constants.Consts;
import com.tencent.cloud.task.worker.constants.TaskLogType;
import com.tencent.cloud.task.worker.exception.SchedulerException;
import com.tencent.cloud.task.worker.model.ClientConnectRetryAction;
import com.tencent.cloud.task.worker.remoting.ActionCmdHandler;
import com.tencent.cloud.task.worker.remoting.ExecuteFuture;
import com.tencent.cloud.task.worker.remoting.TaskReceivedCmdHandler;
import com.tencent.cloud.task.worker.spi.ExecutableTaskFactory;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * task schedule client
 */
public final class TaskScheduleClient {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Set on the first init and reset only when a failfast connect fails, so that init can try
     * again then; other fault types retry by themselves.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set once by stop; the retry action reads it so that attempts after stop connect nothing.
     */
    private static final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Volatile because the FAILOVER retry thread may assign it after init has returned.
     */
    private static volatile NettyClient nettyClient;


    /**
     * Only static members are used, so no instances are created.
     */
    private TaskScheduleClient() {}

    public static void init(ClientConfig clientConfig) throws SchedulerException {
        if (clientConfig == null) {
            throw new IllegalArgumentException("clientConfig == null");
        }

        // Runs before the flag is taken, so an invalid config throws and still leaves init open to
        // a later call.
        clientConfig.mustCheck();

        // A second caller returns at once, even while the first is still setting up or connecting.
        if (initialized.compareAndSet(false, true)) {
            //创建client执行需要的NodeURL结构
            NodeURL url = createNodeUrl(clientConfig);
            //检查task实例生成的工厂类是否存在，不存在则新建一个默认的实例工厂类
            checkTaskFactory(url);
            //初始化任务执行时需要的线程池
            initThreadPool(url);
            //初始化任务执行的日志储存方式
            initLogStorage(url);
            //注册与server通信的指令集
            registryRemoteHandler(url);
            //创建客户端与server连接成功后的回调类
            //将注册回调类放在客户端执行NodeURL中
            url.addAttribute("ClientConnectCallback", new ClientRegistry(url));

            // Never null here, because createNodeUrl has already replaced a null fault type on the
            // config with FAILTIME.
            FaultType faultType = clientConfig.getFaultType();
            //注册客户端与server建立netty连接时使用的channelHandler
            ClientChannelHandler clientChannelHandler = new ClientChannelHandler(url);
            try {
                nettyClient = new NettyClient(url, clientChannelHandler);
                nettyClient.connect();
            } catch (RemotingException e) {
                // Clearing the flag lets a later init call retry from the start; the caller sees
                // the cause wrapped in SchedulerException.
                if (faultType == FaultType.FAILFAST) {
                    initialized.set(false);
                    throw new SchedulerException(e.getMessage(), e);
                } else {
                    // For FAILTIME and FAILOVER, init does not throw on a failed connect; it
                    // retries instead.
                    faultClientConnect(url, clientChannelHandler);
                }
            }
        }
    }



    public static void stop() {
        // The compare-and-set means that concurrent stop calls close the client only once.
        if (nettyClient != null && closed.compareAndSet(false, true)) {
            try {
                nettyClient.close();
            } catch (Throwable t) {
                LOG.warn("close task schedule client failed. msg: " + t.getMessage(), t);
            }
        }

        // Runs on every stop call, whether or not a client exists.
        ExecuteFuture.close();
    }

    /**
     * retry the client connect by fault type when it fails
     * @param url           node url
     */
    private static void faultClientConnect(NodeURL url, ClientChannelHandler clientChannelHandler) {
        // createNodeUrl always writes this attribute, so the FAILTIME default applies only to a
        // URL built elsewhere.
        FaultType faultType = url.getAttribute("task.fault.type", FaultType.FAILTIME);
        // After stop an attempt connects nothing and ends the retries.
        ClientConnectRetryAction connectRetryAction = new ClientConnectRetryAction(url, clientChannelHandler) {
            @Override
            public NettyClient invoke() throws Throwable {
                return closed.get() ? null : super.invoke();
            }
        };
        if (faultType == FaultType.FAILOVER) {
            // FAILOVER retries every 2 s until a connect succeeds or stop is called, on a separate
            // thread, so init returns at once. nettyClient is set only when a retry succeeds.
            new Thread(() -> {
                try {
                    // The instanceof check below also filters the null returned by an attempt made
                    // after stop.
                    Object retriedClient = RetryUtil.addRetryAction(connectRetryAction, Integer.MAX_VALUE, 2000L);
                    if (retriedClient instanceof NettyClient) {
                        nettyClient = (NettyClient) retriedClient;
                        // A stop during the last attempt did not see this client: close it here.
                        if (closed.get()) {
                            nettyClient.close();
                        }
                    }
                } catch (Throwable retryError) {
                    LOG.error("register client retry exit, fault type is '" + faultType
                            + "',caused by error:", retryError);
                }
            }).start();
        }

        // These retries run on the thread that called init, so init blocks until they end. If all
        // of them fail, the error is only logged and init returns normally.
        if (faultType == FaultType.FAILTIME) {
            try {
                Object retriedClient =  RetryUtil.addRetryAction(connectRetryAction, 3, 2000L);
                if (retriedClient instanceof NettyClient) {
                    nettyClient = (NettyClient) retriedClient;
                }
            } catch (Throwable retryError) {
                LOG.error(retryError.getMessage(), retryError);
            }
        }
    }

    /**
     * 创建客户端执行信息NodeURL
     */
    private static NodeURL createNodeUrl(ClientConfig clientConfig) {
        // Copies the identity and server settings and the config's own attributes, then adds the
        // optional entries only when they are set.
        NodeURL url = new NodeURL();
        url.setGroupId(clientConfig.getGroupId());
        url.setDeviceId(clientConfig.getDeviceId());
        url.setToken(clientConfig.getToken());
        url.setPort(clientConfig.getServerPort());
        url.setIp(clientConfig.getServerIp());
        url.setAttributes(clientConfig.getAttributes());

        FaultType faultType = clientConfig.getFaultType();
        // The default is written back to the config, which both init and the last attribute of
        // this method read.
        if (faultType == null) {
            clientConfig.setFaultType(FaultType.FAILTIME);
        }

        //获取task实例生成的工厂类
        ExecutableTaskFactory factory = clientConfig.getFactory();
        if (factory != null) {
            //将实例工厂类放在执行NodeURL当中
            url.addAttribute("task.generate.factory", factory);
        }

        ThreadPoolType threadPoolType = clientConfig.getPoolType();
        if (threadPoolType != null) {
            url.addAttribute("thread.pool.type", threadPoolType);
        }

        int workThread = clientConfig.getTaskWorkerThread();
        // A non-positive thread count counts as unset and adds no attribute.
        if (workThread > 0) {
            url.addAttribute("task.max.threads", workThread);
        }

        url.addAttribute("clientVersion", VersionUtil.logVersion("Task-Client-Worker",
                "1.0.0-SNAPSHOT"));
        url.addAttribute("task.fault.type", clientConfig.getFaultType());
        return url;
    }

    /**
     * 检查是否存在task实例工厂类
     * 不存在则创建
     */
    private static void checkTaskFactory(NodeURL url) {
        // Any missing value, or a value that is not an ExecutableTaskFactory, is replaced by the
        // default factory.
        Object factory = url.getAttribute("task.generate.factory");
        if (!(factory instanceof ExecutableTaskFactory)) {
            // The loader of the thread calling init, so task classes must be visible to that
            // thread's context loader.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            LOG.info("task factory config is not set. default task factory is used. and classLoader is: {}",
                    classLoader.getClass().getName());
            url.addAttribute("task.generate.factory", new DefaultTaskFactory(classLoader));
        }
    }

    /**
     * 注册客户端与服务通信的指令集
     */
    private static void registryRemoteHandler(NodeURL url) {
        // Handlers go into the shared CmdHandlerFactory keyed by command type, and each one gets
        // this URL, with its factory and executor, to read from.
        CmdHandlerFactory.addHandler(CmdType.REGISTER_ACK, new RegistryAckCmdHandler(url));
        CmdHandlerFactory.addHandler(CmdType.HEART_BEAT_ACK, new HeartbeatAckCmdHandler(url));
        //客户端收到服务端的任务命令指令处理类
        CmdHandlerFactory.addHandler(CmdType.PSH_CMD, new ActionCmdHandler(url));
        CmdHandlerFactory.addHandler(CmdType.PSH_DATA, new TaskReceivedCmdHandler(url));

        if (LOG.isDebugEnabled()) {
            LOG.info("task-client-worker add cmd handlers success.");
        }
    }

    private static void initLogStorage(NodeURL url) {
        // Falls back to the default directory, which is also passed on for MEM, where it is not
        // used.
        String logDir = url.getAttribute("task.log.storage.dir", Consts.TASK_LOG_FILE_DIR_DEFAULT);
        // Casting to Object picks String.valueOf(Object), so a missing attribute becomes the text
        // "null" and selects FILE storage.
        String logStorageType = String.valueOf((Object) url.getAttribute("task.log.storage.type"));
        if ("mem".equalsIgnoreCase(logStorageType)) {
            LogReporter.init(TaskLogType.MEM, logDir);
        } else {
            LogReporter.init(TaskLogType.FILE, logDir);
        }
    }

    private static void initThreadPool(NodeURL url) {
        // Without a configured type, the constant default is used.
        ThreadPoolType poolType = url.getAttribute("thread.pool.type", Consts.DEFAULT_THREAD_POOL_TYPE);
        ThreadPool threadPool;
        switch (poolType) {
            case CACHED:
                threadPool = new CacheThreadPool();
                break;
            case FIXED:
                threadPool = new FixedThreadPool();
                break;
            case EAGER:
                threadPool = new EagerThreadPool();
                break;
            case LIMITED:
                threadPool = new LimitThreadPool();
                break;
            // Any other value also gets a limited pool.
            default:
                threadPool = new LimitThreadPool();
                break;
        }

        // Only the executor is kept, under a key that other code reads from the URL to run tasks.
        url.addAttribute("task.thread.executor", threadPool.getExecutor(url));
    }
}
