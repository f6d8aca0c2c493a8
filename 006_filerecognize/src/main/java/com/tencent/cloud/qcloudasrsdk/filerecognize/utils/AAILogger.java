/*
 * Routes log messages by severity to Logcat and an optional listener, and also appends each
 * message to a timestamped file when file logging is on. setNeedLogFile enables the file by
 * creating a folder under the app's external files directory and a new file named by the current
 * time. d, i, w and e then each queue a line through save2File, whatever the level. Writes run one
 * at a time on a single background thread, so lines keep their call order. The level, listener and
 * file are static state shared by all callers.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定制的Log打印工具，注意：此处包含一系列静态变量和静态方法；
 * 它按级别输出到Logcat和LoggerListener，并可选地将日志异步写入文件
 */
public class AAILogger {

    /**
     * Only copies of this format are used: SimpleDateFormat is not safe to share between threads,
     * and any thread may log.
     */
    @SuppressLint("SimpleDateFormat")
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS");

    /**
     * One worker thread runs the file writes in submission order, so lines from different callers
     * never interleave within the file.
     */
    private static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * A message prints when currentLogLevel is at least its level. No constant is 3, but
     * setLogLevel(3) keeps 3, which enables INFO, WARN and ERROR but not DEBUG.
     */
    public static final int ERROR_LEVEL = 0;
    public static final int WARN_LEVEL = 1;
    public static final int INFO_LEVEL = 2;
    public static final int DEBUG_LEVEL = 4;
    public static final int VERB_LEVEL = 5;

    private static LoggerListener listener = null;
    /**
     * Turning this off leaves logFile set, but save2File checks both before writing.
     */
    private static boolean needLogFile = false;
    private static File logFile;

    private AAILogger() {

    }

    /**
     * Each call with true starts a new file, because the name comes from the current time to the
     * millisecond.
     */
    public static void setNeedLogFile(boolean needLogFile, Context applicationContext) {
        AAILogger.needLogFile = needLogFile;
        if (AAILogger.needLogFile) {
            logFile = getLogFile(applicationContext.getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "TencentVoiceLog");
        }
    }

    /**
     * Returns null only when the folder cannot be created, which keeps file output off; a failed
     * createNewFile still returns the File.
     */
    private static File getLogFile(String localLogPath) {
        File mediaDir = new File(localLogPath);

        if (!mediaDir.exists()) {
            if (!mediaDir.mkdirs()) {
                return null;
            }
        }

        String newLogFileName = ((DateFormat) dateFormat.clone()).format(new Date()) + ".log";
        String newLogPath = mediaDir.getPath() + File.separator + newLogFileName;
        File logFile = new File(newLogPath);
        if (!logFile.exists()) {
            try {
                if (!logFile.createNewFile()) {
                    e(AAILogger.class.getSimpleName(), "create log file failed");
                }
            } catch (Exception e) {
                e(AAILogger.class.getSimpleName(), "create log file failed");
            }
        }
        return logFile;
    }

    /**
     * With the default, only e() reaches Logcat and the listener until setLogLevel is called.
     */
    private static int currentLogLevel = ERROR_LEVEL;

    public static void setLogLevel(int level) {
        // Clamps into 0..5: for example, -2 becomes 0 and 9 becomes 5.
        currentLogLevel = Math.min(VERB_LEVEL, Math.max(level, ERROR_LEVEL));
    }

    public static void setLoggerListener(LoggerListener loggerListener) {
        listener = loggerListener;
    }

    private static void logOutput(String TAG, String message) {
        if (null != listener) {
            // Tag and message are joined with no separator, so "Net" and "ok" give "Netok".
            listener.onLogInfo(TAG + message);
        }
    }

    public static void d(String TAG, String message) {
        // The file write comes before the level check, so the file gets debug lines even when
        // Logcat does not.
        save2File(TAG, message, "[DEBUG]");
        if (currentLogLevel >= DEBUG_LEVEL) {
            Log.d(TAG, message);
            logOutput(TAG, message);
        }
    }

    public static void i(String TAG, String message) {
        save2File(TAG, message, "[INFO]");
        if (currentLogLevel >= INFO_LEVEL) {
            Log.i(TAG, message);
            logOutput(TAG, message);
        }
    }

    public static void w(String TAG, String message) {
        save2File(TAG, message, "[WARN]");
        if (currentLogLevel >= WARN_LEVEL) {
            Log.w(TAG, message);
            logOutput(TAG, message);
        }
    }

    public static void e(String TAG, String message) {
        save2File(TAG, message, "[ERROR]");
        // This holds for any level setLogLevel allows, so errors always print.
        if (currentLogLevel >= ERROR_LEVEL) {
            Log.e(TAG, message);
            logOutput(TAG, message);
        }
    }

    private static void save2File(String TAG, String message, String level) {
        if (logFile == null || !needLogFile) {
            return;
        }
        // The timestamp is taken on the calling thread, so it records when the message was logged,
        // not when the worker writes it.
        String fileLog = ((DateFormat) dateFormat.clone()).format(new Date()) + level
                + "        " + TAG + "    "
                + message;
        writeFile(logFile, fileLog);
    }

    private static void writeFile(File file, String content) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                PrintWriter out = null;
                try {
                    // The file is opened in append mode and closed after each line, so no handle
                    // stays open between writes.
                    out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
                    out.println(content);
                    out.flush();
                } catch (Exception e) {
                    // Uses Log.e directly rather than e(), so a failed write does not queue
                    // another file write.
                    Log.e(AAILogger.class.getSimpleName(), "write log file failed");
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        });
    }
}
