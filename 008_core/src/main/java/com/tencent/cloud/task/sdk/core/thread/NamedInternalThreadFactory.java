package com.tencent.cloud.task.sdk.core.thread;

/**
 * Thread factory of the task pools.
 */
public class NamedInternalThreadFactory extends NamedThreadFactory {

    public NamedInternalThreadFactory(String prefix, boolean daemon) {
        super(prefix, daemon);
    }
}
