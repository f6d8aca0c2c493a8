/*
 * Runs DelayTask elements from a DelayQueue once their delays expire. start builds a fixed pool of
 * maxWorkThread threads and one dispatcher thread that polls with a pollInterval timeout and
 * passes each expired task to the pool. Tasks can be added before start but run only after it; the
 * shared started and shutDown flags are never reset, so start runs once and a shut-down timer
 * dispatches nothing more.
 */
package com.tencent.cloud.task.sdk.core.timer;

import com.tencent.cloud.task.sdk.core.thread.NamedThreadFactory;
import com.tencent.cloud.task.sdk.core.utils.ThreadExecutorUtils;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DelayQueue计时器
 */
public class DelayQueueTimer<E extends DelayTask> implements DelayTimer<E> {
    private final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final DelayQueue<E> delayQueue = new DelayQueue<>();
    private final AtomicBoolean shutDown = new AtomicBoolean(false);
    private final AtomicBoolean started = new AtomicBoolean(false);
    private ExecutorService executorService;
    /**
     * Must be non-null and at least 1; it is the fixed size of the worker pool built in start.
     */
    private final Integer maxWorkThread;
    private final Long pollInterval;
    /**
     * Read as the thread-name prefix when start runs; changing it afterwards does not rename pool
     * threads.
     */
    private String delayQueueName;
    private final static AtomicInteger queueSeq = new AtomicInteger(0);

    public DelayQueueTimer(String delayQueueName, Integer maxWorkThread, long pollInterval, boolean autoStartup) {
        if (maxWorkThread == null || maxWorkThread < 1) {
            throw new IllegalStateException("maxWorkThread == null or less than 1");
        }
        this.maxWorkThread = maxWorkThread;
        // Negative intervals, such as the -1 the shorter constructors pass, become 50 ms.
        this.pollInterval = pollInterval < 0 ? 50: pollInterval;
        this.delayQueueName =  delayQueueName;
        if (autoStartup) {
            // 自动启动单个线程和maxWorkThread个工作线程
            start();
        }
    }


    public DelayQueueTimer(Integer maxWorkThread, long pollInterval, boolean autoStartup) {
        if (maxWorkThread == null || maxWorkThread < 1) {
            throw new IllegalStateException("maxWorkThread == null or less than 1");
        }
        this.maxWorkThread = maxWorkThread;
        this.pollInterval = pollInterval < 0 ? 50: pollInterval;
        // delayQueueName is still null here, so this yields a generated name such as delayQueue-0,
        // which start later reuses.
        this.delayQueueName =  getThreadName();
        if (autoStartup) {
            // 自动启动单个线程和maxWorkThread个工作线程
            start();
        }
    }

    public DelayQueueTimer(Integer maxWorkThread) {
        this(maxWorkThread, -1L, false);
    }

    public DelayQueueTimer(String delayQueueName, Integer maxWorkThread) {
        this(delayQueueName, maxWorkThread, -1, false);
    }

    public DelayQueueTimer(Integer maxWorkThread, long pollInterval) {
        this(maxWorkThread, pollInterval, false);
    }

    @Override
    public Boolean add(E delayTask) {
        // The queue is unbounded and accepts several tasks with the same id.
        return delayQueue.add(delayTask);
    }

    @Override
    public Boolean remove(E delayTask) {
        // Matches through DelayTask.equals, so another object with the same id and class removes
        // one queued task.
        return delayQueue.remove(delayTask);
    }

    @Override
    public E poll() {
        return delayQueue.poll();
    }

    @Override
    public E poll(Long time, TimeUnit timeUnit) throws InterruptedException {
        return delayQueue.poll(time, timeUnit);
    }

    public void setDelayQueueName(String delayQueueName) {
        this.delayQueueName = delayQueueName;
    }

    @Override
    public void shutdown(boolean now) {
        shutDown.set(true);
        // Called before start, the pool is null and shutdownQuietly catches and logs the resulting
        // exception.
        ThreadExecutorUtils.shutdownQuietly(executorService, now);
    }

    public boolean isStarted() {
        return started.get();
    }

    /**
     * 启动一个单个线程循环获取任务的线程和maxWorkThread工作线程
     */
    public void start() {
        // Only the caller that wins the compare-and-set proceeds, so racing calls build one pool
        // and one dispatcher.
        if (started.compareAndSet(false, true)) {
            executorService = new ThreadPoolExecutor(maxWorkThread, maxWorkThread,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), new NamedThreadFactory(getThreadName(), false));

            new Thread(() -> {
                while (!shutDown.get()) {
                    try {
                        // The timeout makes the loop recheck shutDown at least every pollInterval
                        // ms, about 50 ms by default.
                        E element = poll(pollInterval, TimeUnit.MILLISECONDS);
                        if (element != null) {
                            executorService.execute(element);
                        }
                    }
                    catch (Throwable t) {
                        // Catching everything keeps the dispatcher running through interrupts and
                        // through tasks the pool rejects once shut down; those are logged, not
                        // run.
                        LOG.error("run task occur error: ", t);
                    }
                }
            }).start();
        }
    }

    private String getThreadName() {
        return  delayQueueName == null || delayQueueName.trim().length() == 0 ?
                "delayQueue-" + queueSeq.getAndIncrement() : delayQueueName;
    }
}
