/*
 * Keeps task execution logs in a concurrent map from log path to text, with the same write and
 * read calls as the file store but held only in process memory.
 */
package com.tencent.cloud.task.sdk.client.log;

import com.tencent.cloud.task.sdk.client.spi.TaskLogStorage;

import java.util.concurrent.ConcurrentHashMap;

public class MemTaskLogStorage implements TaskLogStorage {

    private final ConcurrentHashMap<String, String> memStorage = new ConcurrentHashMap<>();

    @Override
    public void writeLog(String logPath, String log, boolean append) throws Throwable {
        if (logPath == null || logPath.trim().length() == 0) {
            return;
        }
        if (log == null || log.length() == 0) {
            return;
        }
        if (!append) {
            memStorage.put(logPath, log);
            return;
        }
        // One atomic step, so appends to the same path from two threads both stay.
        memStorage.merge(logPath, log, String::concat);
    }

    @Override
    public void writeLog(String logPath, String log) throws Throwable {
        writeLog(logPath, log, true);
    }

    @Override
    public String readLog(String logPath) {
        return memStorage.get(logPath);
    }

    @Override
    public String readLog(String logPath, boolean isRemove) {
        if (!isRemove) {
            return memStorage.get(logPath);
        }
        return memStorage.remove(logPath);
    }
}
