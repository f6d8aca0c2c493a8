/*
 * Watches an AbstractClient's connection on a single scheduled thread and calls reconnect when it
 * is down. open schedules the check once; each run returns early if close has cleared running or
 * the client is connected or closing. close clears both flags and calls shutdownNow on the
 * executor, which then rejects new tasks, so a closed watchdog cannot be reopened.
 */
package com.tencent.cloud.task.sdk.core.remoting.support;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.NettyClient;
import com.tencent.cloud.task.sdk.core.remoting.AbstractClient;
import com.tencent.cloud.task.sdk.core.remoting.spi.ConnectWatchDog;
import com.tencent.cloud.task.sdk.core.utils.IPUtil;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConnectWatchDog implements ConnectWatchDog {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final ScheduledExecutorService connectionWatchDogExecutor = Executors.newScheduledThreadPool(1);

    private final AbstractClient abstractClient;

    /**
     * Starts true and only close sets it false; it makes any run that begins after close return at
     * once.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);

    /**
     * Makes open idempotent: only the first call after construction schedules the check.
     */
    private final AtomicBoolean open = new AtomicBoolean(false);

    public DefaultConnectWatchDog(AbstractClient abstractClient) {
        this.abstractClient = abstractClient;
    }

    /**
     * 创建一个定时任务定时检测连接状态，如果连接状态断开
     * 则周期地重连
     */
    @Override
    public void open() {
        if (open.compareAndSet(false, true)) {
            // 初始等待2秒，之后每次间隔2秒检测并重连
            connectionWatchDogExecutor.scheduleWithFixedDelay(() -> {
                if (!running.get()) {
                    return;
                }

                // Connected or closing clients are left alone, so reconnection is attempted only
                // for a dropped connection that is not being shut down.
                if (abstractClient.isConnected()) {
                    return;
                }
                if (abstractClient.isClosing()) {
                    return;
                }
                doReconnect();
            }, 2000, 2000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Overridable hook; failures are logged, not thrown, because an exception escaping a
     * scheduleWithFixedDelay task would cancel all later runs.
     */
    protected void doReconnect() {
        try {
            abstractClient.reconnect();
        } catch (Throwable t) {
            LOG.warn("reconnect " + IPUtil.getLocalIP() + " -> " + abstractClient.getRemoteAddress() + " failed. " + t.getMessage(), t);
        }
    }

    NodeURL getNodeUrl() {
        return abstractClient.getURL();
    }

    @Override
    public void close() {
        try {
            open.set(false);
            running.set(false);
            connectionWatchDogExecutor.shutdownNow();
            // The cast expects a NettyClient; any failure in this block, including that cast, is
            // caught and logged as a warning.
            LOG.info("connection watch dog close. connection for: {}", ((NettyClient)abstractClient).getNettyChannel());
        } catch (Throwable ex) {
            LOG.warn("close connection watch dog failed. {}", ex.getMessage());
        }
    }


}
