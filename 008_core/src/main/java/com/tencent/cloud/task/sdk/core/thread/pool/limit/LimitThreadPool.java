/*
 * Builds a fresh executor with core threads from the core setting and up to 200 threads by
 * default, keeping threads past the core count alive for Long.MAX_VALUE milliseconds.
 */
package com.tencent.cloud.task.sdk.core.thread.pool.limit;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.Constants;
import com.tencent.cloud.task.sdk.core.thread.NamedInternalThreadFactory;
import com.tencent.cloud.task.sdk.core.thread.pool.ThreadPool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LimitThreadPool implements ThreadPool{
    @Override
    public ThreadPoolExecutor getExecutor(NodeURL url) {
        String threadName = url.getAttribute("task.thread.name", "task-worker");
        int cores = url.getAttribute("task.core.threads", Constants.DEFAULT_CORE_THREADS);
        // ThreadPoolExecutor rejects a core count above this maximum with
        // IllegalArgumentException, so raising the core setting may require raising this one too.
        int threads = url.getAttribute("task.max.threads", 200);
        // With the default -1 the queue is unbounded, so ThreadPoolExecutor never adds threads
        // beyond the core count.
        int queues = url.getAttribute("task.wait.queues", -1);
        return new ThreadPoolExecutor(cores,
            threads,
            Long.MAX_VALUE,                // 线程空闲时间，超过这个时间，多余的线程会被回收
            TimeUnit.MILLISECONDS,                       // 时间单位
           queues == 0 ? new SynchronousQueue<>() :
               (queues < 0 ? new LinkedBlockingQueue<>()
                   : new LinkedBlockingQueue<>(queues)),
            new NamedInternalThreadFactory(threadName, true));


    }
}
