package com.tencent.cloud.task.sdk.core.thread.pool;

import com.tencent.cloud.task.sdk.common.NodeURL;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Builds a ThreadPoolExecutor from the thread settings in a NodeURL; the implementations shown
 * create a new pool on every call.
 */
public interface ThreadPool {
    /**
     * Thread pool
     *
     * @param url URL contains thread parameter
     * @return thread pool
     */
    ThreadPoolExecutor getExecutor(NodeURL url);
}
