/*
 * Shuts an executor down, immediately or gracefully, without letting any exception escape to the
 * caller.
 */
package com.tencent.cloud.task.sdk.core.utils;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 关闭线程池的工具类
 */
public class ThreadExecutorUtils {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static void shutdownQuietly(ExecutorService executor, boolean now) {
        try {
            if (now) {
                // shutdownNow interrupts running tasks and drops queued ones; shutdown lets them
                // finish.
                executor.shutdownNow();
            }
            else {
                executor.shutdown();
            }
        }
        catch(Throwable t) {
            // Failures, including a NullPointerException from a null executor, are only logged at
            // info level.
            LOG.info("close thread executor " + (now ? "now" : "") + "occur exception: {}", t.getMessage());
        }
    }

    public static void shutdownQuietly(ExecutorService executor) {
        shutdownQuietly(executor, false);
    }
}
