/*
 * Keeps per-execution task logs in one process-wide storage, which is chosen once as either memory
 * or files. Each entry is filed under a path built from the task, batch, execute and execute-log
 * ids. init must run before any read, because the readLog methods call the storage directly. log
 * turns any write failure into a warning.
 */
package com.tencent.cloud.task.sdk.client;

import com.tencent.cloud.task.sdk.client.constants.TaskLogType;
import com.tencent.cloud.task.sdk.client.log.FileTaskLogStorage;
import com.tencent.cloud.task.sdk.client.log.MemTaskLogStorage;
import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.spi.TaskLogStorage;
import com.tencent.cloud.task.sdk.common.protocol.message.TaskExecuteMeta;
import com.tencent.cloud.task.sdk.core.utils.DateUtil;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogReporter {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Guards init so that only the first call chooses the storage. Later calls are ignored, even
     * if they pass another type or directory.
     */
    private static final AtomicBoolean init = new AtomicBoolean(false);

    /**
     * Set by the first init only and null until then.
     */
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
        TaskExecuteMeta taskMeta = taskData.getTaskMeta();
        if (taskMeta == null){
            return;
        }
        String path = buildLogPath(taskMeta);
        if (path.trim().length() == 0) {
            return;
        }
        try {
            // Each entry is one line: the current time formatted by DateUtil, a colon and a space,
            // then the content and a newline.
            logStorage.writeLog(path, DateUtil.getDateStr(System.currentTimeMillis()) + ": " + logContent + "\n");
        } catch (Throwable t) {
            // Catching Throwable keeps a logging failure from breaking the task that is doing the
            // logging.
            LOG.warn("write log failed, path: {}, error: {}", path, t.getMessage());
        }
    }

    public static String readLog(ExecutableTaskData taskData, boolean remove) {
        if (taskData == null) {
            return null;
        }
        // The ids are checked on taskData itself, while the path below is built from its task
        // meta. Any null or blank id returns null without reading.
        if (taskData.getTaskId() == null || taskData.getTaskId().trim().isEmpty()) {
            return null;
        }
        if (taskData.getBatchId() == null || taskData.getBatchId().trim().isEmpty()) {
            return null;
        }
        if (taskData.getExecuteId() == null || taskData.getExecuteId().trim().isEmpty()) {
            return null;
        }
        return readLog(buildLogPath(taskData.getTaskMeta()), remove);
    }

    public static String readLog(ExecutableTaskData taskData) {
        return readLog(buildLogPath(taskData.getTaskMeta()));
    }

    public static String readLog(String path) {
        // Memory storage is read with remove set to true, while file storage is read with false.
        if (logStorage instanceof MemTaskLogStorage) {
            return logStorage.readLog(path, true);
        } else {
            return logStorage.readLog(path, false);
        }
    }

    public static String readLog(String path, boolean remove) {
        return logStorage.readLog(path, remove);
    }

    /**
     * E.g. task "t1", batch "b2", execute "e3", log "l4" gives t1/b2/e3/l4.log. Null ids appear as
     * "null".
     */
    public static String buildLogPath(TaskExecuteMeta taskMeta) {
        String taskId = taskMeta.getTaskId();
        String batchId = taskMeta.getBatchId();
        String executeId = taskMeta.getExecuteId();
        String executeLogId = taskMeta.getExecuteLogId();
        return taskId + File.separator + batchId + File.separator + executeId + File.separator + executeLogId + ".log";
    }
}
