/*
 * Holds one process-wide TaskLogStorage that init chooses once, either in memory or as files under
 * a parent directory. log appends timestamped lines to a path built from a task's task, batch and
 * execute ids, and the readLog overloads read that same path back. Every method after init uses
 * the static storage set only there, so init has to run before any log or read call.
 */
package com.tencent.cloud.task.worker;

import com.tencent.cloud.task.core.utils.DateUtil;
import com.tencent.cloud.task.worker.constants.TaskLogType;
import com.tencent.cloud.task.worker.log.FileTaskLogStorage;
import com.tencent.cloud.task.worker.log.MemTaskLogStorage;
import com.tencent.cloud.task.worker.model.ExecutableTaskData;
import com.tencent.cloud.task.worker.spi.TaskLogStorage;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * task log reporter
 */
public class LogReporter {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Only the first init call picks the storage; later calls, even with another type or
     * directory, change nothing.
     */
    private static final AtomicBoolean init = new AtomicBoolean(false);

    private static TaskLogStorage logStorage;

    public static void init(TaskLogType logType, String logParentDir) {
        if (init.compareAndSet(false, true)) {
            if (logType == TaskLogType.MEM) {
                logStorage = new MemTaskLogStorage();
            } else {
                logStorage = new FileTaskLogStorage(logParentDir);
            }
        }
    }

    public static void log(ExecutableTaskData taskData, String logContent) {
        if (taskData == null) {
            return;
        }
        // For example, ids "t1", "b2" and "e3" on a system whose separator is "/" give
        // "t1/b2/e3.log".
        String path = buildLogPath(taskData.getTaskId(), taskData.getBatchId(), taskData.getExecuteId());
        if (path == null || path.trim().length() == 0) {
            return;
        }

        try {
            // Each entry is the current date string, ": ", the content and a newline. Any failure
            // here is only logged as a warning, so a caller such as a running task is never
            // stopped by logging.
            logStorage.writeLog(path, DateUtil.getDateStr(System.currentTimeMillis()) + ": " + logContent + "\n");
        } catch (Throwable t) {
            LOG.warn("write log failed, path: {}, error: {}", path, t.getMessage());
        }
    }

    /**
     * Returns null when any id is null or blank, instead of building a path with "null" or empty
     * segments.
     */
    public static String readLog(ExecutableTaskData taskData, boolean remove) {
        if (taskData == null) {
            return null;
        }

        if (taskData.getTaskId() == null || taskData.getTaskId().trim().isEmpty()) {
            return null;
        }

        if (taskData.getBatchId() == null || taskData.getBatchId().trim().isEmpty()) {
            return null;
        }

        if (taskData.getExecuteId() == null || taskData.getExecuteId().trim().isEmpty()) {
            return null;
        }

        return readLog(buildLogPath(taskData.getTaskId(), taskData.getBatchId(), taskData.getExecuteId()), remove);
    }

    /**
     * Unlike the overload above, this one does no id checks, so a null id becomes the text "null"
     * in the path.
     */
    public static String readLog(ExecutableTaskData taskData) {
        return readLog(buildLogPath(taskData.getTaskId(), taskData.getBatchId(), taskData.getExecuteId()));
    }

    public static String readLog(String path) {
        // Memory storage removes the entry when it is read, while file storage keeps it.
        if (logStorage instanceof MemTaskLogStorage) {
            return logStorage.readLog(path, true);
        }
        return logStorage.readLog(path, false);
    }

    public static String readLog(String path, boolean remove) {
        return logStorage.readLog(path, remove);
    }

    public static String buildLogPath(String taskId, String batchId, String executeId) {
        // The ".log" suffix is joined to executeId before formatting, so it always ends the last
        // segment.
        return String.format("%s%s%s%s%s", taskId, File.separator, batchId, File.separator, executeId + ".log");
    }
}
