/*
 * Selects where task execution logs are kept: in memory or in files.
 */
package com.tencent.cloud.task.sdk.client.constants;

public enum TaskLogType {
    /**
     * 内存
     */
    MEM,

    /**
     * 文件
     */
    FILE
}
