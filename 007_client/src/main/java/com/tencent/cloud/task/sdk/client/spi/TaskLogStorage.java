package com.tencent.cloud.task.sdk.client.spi;

/**
 * Where task logs are kept, by log path.
 */
public interface TaskLogStorage {

    void writeLog(String logPath, String log, boolean append) throws Throwable;

    /**
     * Appends.
     */
    void writeLog(String logPath, String log) throws Throwable;

    String readLog(String logPath);

    String readLog(String logPath, boolean isRemove);
}
