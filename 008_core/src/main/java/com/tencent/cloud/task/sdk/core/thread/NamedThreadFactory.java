/*
 * Makes threads whose names share a prefix and end in a running count, all with the same daemon
 * setting.
 */
package com.tencent.cloud.task.sdk.core.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads prefix-thread-1, prefix-thread-2, ...
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * Starts at 1 and is atomic, so names stay unique when threads are made at the same time; e.g.
     * prefix "io" gives io-thread-1, then io-thread-2.
     */
    private final AtomicInteger threadNum = new AtomicInteger(1);

    private final String prefix;

    private final boolean daemon;

    public NamedThreadFactory(String prefix) {
        // Non-daemon by default, so these threads keep the JVM running.
        this(prefix, false);
    }

    public NamedThreadFactory(String prefix, boolean daemon) {
        this.prefix = prefix + "-thread-";
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + threadNum.getAndIncrement());
        thread.setDaemon(daemon);
        return thread;
    }
}
