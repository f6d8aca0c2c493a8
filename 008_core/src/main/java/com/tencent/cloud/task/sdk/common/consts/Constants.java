package com.tencent.cloud.task.sdk.common.consts;

/**
 * Default thread counts of the transport and the task pools.
 */
public interface Constants {

    int DEFAULT_IO_THREADS = Math.min(Runtime.getRuntime().availableProcessors() + 1, 32);

    /**
     * Threads a cached or limited task pool keeps; with an unbounded queue it runs no more.
     */
    int DEFAULT_CORE_THREADS = Math.max(2, Runtime.getRuntime().availableProcessors());
}
