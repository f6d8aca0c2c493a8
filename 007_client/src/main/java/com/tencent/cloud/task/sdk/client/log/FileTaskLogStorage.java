/*
 * Stores task execution logs as UTF-8 files beneath one root directory, each log addressed by a
 * relative path joined to that root with the platform separator. Writes create any missing parent
 * folders and either append to or overwrite the file; reads return the whole file as one string,
 * and one read variant then deletes the file. I/O failures while writing or reading are logged,
 * not thrown.
 */
package com.tencent.cloud.task.sdk.client.log;

import com.tencent.cloud.task.sdk.client.constants.Const;
import com.tencent.cloud.task.sdk.client.spi.TaskLogStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTaskLogStorage implements TaskLogStorage {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final String storageDir;

    /**
     * A null or blank directory throws IllegalStateException; a directory that already exists is
     * used as it is, and a failed mkdirs is only logged, so construction still succeeds.
     */
    public FileTaskLogStorage(String storageDir) {
        if (storageDir == null || storageDir.trim().length() == 0) {
            throw new IllegalStateException("task log file storage is empty");
        }
        this.storageDir = storageDir;
        File dirFile = new File(storageDir);
        if (dirFile.exists()) {
            return;
        }
        boolean isCreated = dirFile.mkdirs();
        if (!isCreated) {
            LOG.error("initialize task execute log storage failed.");
        }
    }

    /**
     * A null or blank path, or a null log, is skipped silently; an empty log still opens the file,
     * which with append false leaves it empty.
     */
    @Override
    public void writeLog(String logPath, String log, boolean append) throws Throwable {
        if (logPath == null || logPath.trim().length() == 0) {
            return;
        }
        if (log == null) {
            return;
        }
        FileOutputStream bos = null;
        File logFile = new File(storageDir + File.separator + logPath);
        // Parent folders are made only when the file is absent, e.g.
        // "task-a/batch-b/execute-c.log" creates task-a/batch-b under the root.
        if (!logFile.exists() && !logFile.isDirectory()) {
            File fileParent = logFile.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
        }
        try {
            bos = new FileOutputStream(logFile, append);
            IOUtils.write(log, bos, "utf-8");
            bos.flush();
        } catch (IOException e) {
            LOG.warn("write task execute log to file: " + logFile.getPath() + " failed", e);
        } finally {
            IOUtils.closeQuietly(bos);
        }
    }

    @Override
    public void writeLog(String logPath, String log) throws Throwable {
        writeLog(logPath, log, true);
    }

    /**
     * Returns null for a blank path, a missing file or a read error, otherwise the full UTF-8
     * content.
     */
    @Override
    public String readLog(String logPath) {
        if (logPath == null || logPath.trim().length() == 0) {
            return null;
        }
        File logFile = new File(storageDir + File.separator + logPath);
        if (!logFile.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(logFile);
            return IOUtils.toString(fileInputStream, "utf-8");
        } catch (IOException e) {
            LOG.warn("write task execute log to file: " + logFile.getPath() + " failed", e);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
        return null;
    }

    /**
     * Reads first, then deletes the file only when isRemove is true; a failed delete is logged and
     * the content already read is still returned.
     */
    @Override
    public String readLog(String logPath, boolean isRemove) {
        String logData = readLog(logPath);
        if (!isRemove) {
            return logData;
        }
        File logFile = new File(storageDir + File.separator + logPath);
        if (!logFile.exists()) {
            return logData;
        }
        boolean isDeleted = logFile.delete();
        if (!isDeleted) {
            LOG.warn("read and delete log failed. path: {}", logPath);
        }
        return logData;
    }

    /**
     * Writes two sample logs, "abc" and "efg", under the default log directory, into two batch
     * folders of the same task folder.
     */
    public static void main(String[] args) {
        FileTaskLogStorage fileTaskLogStorage = new FileTaskLogStorage(Const.TASK_LOG_FILE_DIR_DEFAULT);
        try {
            fileTaskLogStorage.writeLog(
                    "task-qv9ij5kg" + "/" + "batch-bj1v9k1h" + "/" + "execute-" + "6yfn3fgh" + ".log", "abc", true);
            fileTaskLogStorage.writeLog(
                    "task-qv9ij5kg" + "/" + "batch-bmt64rbe" + "/" + "execute-" + "7kmj3fvg" + ".log", "efg", true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
