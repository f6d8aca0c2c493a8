/*
 * Shuts down executors in two stages: an orderly stop, then interruption if the wait runs out or
 * is interrupted.
 */
package com.tencent.cloud.task.sdk.core.thread;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorUtil {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Stops taking tasks, waits up to timeoutMs for the running ones, then interrupts what is left.
     */
    public static void gracefulShutdownSimply(ExecutorService executor, int timeoutMs) {
        // A null or already terminated executor needs no work, so the method returns at once.
        if (executor == null || executor.isTerminated()) {
            return;
        }
        executor.shutdown();
        try {
            // awaitTermination returns false if timeoutMs passes first; shutdownNow then
            // interrupts running tasks and drops queued ones.
            if (!executor.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOG.warn("interrupted while shutting down executor", e);
            executor.shutdownNow();
            // Catching InterruptedException cleared the thread's interrupt flag; setting it again
            // lets callers still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
