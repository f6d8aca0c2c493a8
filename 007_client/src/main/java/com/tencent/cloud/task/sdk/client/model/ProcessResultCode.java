/*
 * Result codes of a task run, each carrying a fixed number from 1 to 4 that ProcessResult.getCode
 * reports.
 */
package com.tencent.cloud.task.sdk.client.model;

/**
 * 任务执行结果枚举
 */
public enum ProcessResultCode {
    /**
     * 成功
     */
    SUCCESS(1),
    /**
     * 执行失败
     */
    FAIL(2),
    /**
     * 任务超时
     */
    TIMEOUT(3),
    /**
     * 任务终止
     */
    TERMINATED(4);

    private int code;

    ProcessResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
