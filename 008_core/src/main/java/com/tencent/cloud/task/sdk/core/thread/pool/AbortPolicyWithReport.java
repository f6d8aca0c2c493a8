/*
 * Rejection handler for thread pools. When a task is refused, it logs a summary of the pool's
 * state and then throws, as AbortPolicy does.
 */
package com.tencent.cloud.task.sdk.core.thread.pool;

import com.tencent.cloud.task.sdk.common.NodeURL;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the state of the pool before refusing the task.
 */
public class AbortPolicyWithReport extends ThreadPoolExecutor.AbortPolicy {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final String threadName;

    private final NodeURL url;

    public AbortPolicyWithReport(String threadName, NodeURL url) {
        this.threadName = threadName;
        this.url = url;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        // Puts the pool's sizes, task counts and shutdown state, with the thread name and url,
        // into one message that serves both the log and the exception.
        String msg = String.format("Thread pool is EXHAUSTED! Thread Name: %s, Pool Size: %d (active: %d, core: %d, max: %d, "
                        + "largest: %d), Task: %d (completed: %d), Executor status:(isShutdown:%s, isTerminated:%s, "
                        + "isTerminating:%s), in %s",
                threadName, e.getPoolSize(), e.getActiveCount(), e.getCorePoolSize(), e.getMaximumPoolSize(),
                e.getLargestPoolSize(), e.getTaskCount(), e.getCompletedTaskCount(), e.isShutdown(), e.isTerminated(),
                e.isTerminating(), url);
        LOG.warn(msg);
        // Throws rather than running or dropping the task, so the submitter gets a
        // RejectedExecutionException; the base class's rejectedExecution is never called.
        throw new RejectedExecutionException(msg);
    }
}
