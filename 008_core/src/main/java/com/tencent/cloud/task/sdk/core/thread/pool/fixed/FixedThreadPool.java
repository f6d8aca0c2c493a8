/*
 * Builds a fresh executor whose core and maximum sizes both equal the thread setting (200 when
 * absent), so the pool keeps a constant thread count; the wait-queue setting picks the queue as in
 * the other pools.
 */
package com.tencent.cloud.task.sdk.core.thread.pool.fixed;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.thread.NamedInternalThreadFactory;
import com.tencent.cloud.task.sdk.core.thread.pool.ThreadPool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 固定线程池
 * 创建一个固定大小的线程池
 * nThreads: int类型 指定线程池大小
 */
public class FixedThreadPool implements ThreadPool{
    @Override
    public ThreadPoolExecutor getExecutor(NodeURL url) {
        String threadName = url.getAttribute("task.thread.name", "task-worker");
        int threads = url.getAttribute("task.max.threads", 200);
        int queues = url.getAttribute("task.wait.queues", -1);
        // The zero keep-alive has no effect, since every thread is a core thread and core threads
        // do not time out by default.
        return new ThreadPoolExecutor(threads,
            threads,
            0,
            TimeUnit.MILLISECONDS,
            queues == 0 ? new SynchronousQueue<>() :
                (queues < 0 ? new LinkedBlockingQueue<>()
                    : new LinkedBlockingQueue<>(queues)),
            new NamedInternalThreadFactory(threadName, true));
    }
}
