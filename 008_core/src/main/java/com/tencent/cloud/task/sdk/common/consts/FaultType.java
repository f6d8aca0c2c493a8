package com.tencent.cloud.task.sdk.common.consts;

/**
 * What the client does when connecting or registering fails.
 */
public enum FaultType {
    /**
     * 快速失败: try once and throw
     */
    FAILFAST,
    /**
     * 失败转移: retry without end on a separate thread
     */
    FAILOVER,
    /**
     * 有限重试: retry a few times, then log the failure
     */
    FAILTIME
}
