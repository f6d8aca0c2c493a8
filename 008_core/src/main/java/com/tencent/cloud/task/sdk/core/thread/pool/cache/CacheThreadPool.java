/*
 * Builds a new ThreadPoolExecutor on each call from attributes read off the given NodeURL, each
 * with the fallback value passed beside its key, and names its threads through
 * NamedInternalThreadFactory.
 */
package com.tencent.cloud.task.sdk.core.thread.pool.cache;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.Constants;
import com.tencent.cloud.task.sdk.core.thread.NamedInternalThreadFactory;
import com.tencent.cloud.task.sdk.core.thread.pool.ThreadPool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 缓存线程池
 * 创建一个线程池对象
 * :param corePoolSize: 池里保留的线程数量
 * :param maximumPoolSize: 池里允许最大线程数量
 * :param keepAliveTime: 当线程= corePoolSize时，这是多余线程会在终止前等待新任务的最长时间
 * :param unit: keepAliveTime的单位
 * :param workQueue: 用于保存待执行的线程 （一般不用）
 */
public class CacheThreadPool implements ThreadPool{
    @Override
    public ThreadPoolExecutor getExecutor(NodeURL url) {
        String threadName = url.getAttribute("task.thread.name", "task-worker");
        int cores = url.getAttribute("task.core.threads", Constants.DEFAULT_CORE_THREADS);
        int threads = url.getAttribute("task.max.threads", Integer.MAX_VALUE);
        // The wait-queue setting picks the queue: 0 gives a SynchronousQueue that hands each task
        // straight to a thread, a negative value an unbounded queue, and a positive one a queue of
        // that capacity.
        int queues = url.getAttribute("task.wait.queues", -1);
        // Idle time in milliseconds after which threads above the core count end.
        int alive = url.getAttribute("task.thread.keepAlive", 60000);
        return new ThreadPoolExecutor(cores,
            threads,
            alive,
            TimeUnit.MILLISECONDS,
            queues == 0 ? new SynchronousQueue<>() :
                (queues < 0 ? new LinkedBlockingQueue<>()
                    : new LinkedBlockingQueue<>(queues)),
            new NamedInternalThreadFactory(threadName, true));


    }
}
