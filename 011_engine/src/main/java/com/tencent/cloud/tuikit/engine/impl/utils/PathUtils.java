package com.tencent.cloud.tuikit.engine.impl.utils;

import android.content.Context;

import java.io.File;

/**
 * Directories the native SDK is given at login: one for its own data and one for its logs, both
 * inside the app's private files directory.
 */
public class PathUtils {
    private static final String SDK_INIT_DIR = "tuikit_engine";
    private static final String SDK_LOG_DIR  = "tuikit_engine_log";

    public static String getSDKInitPath(Context context) {
        return ensureDir(new File(context.getFilesDir(), SDK_INIT_DIR));
    }

    public static String getSDKLogPath(Context context) {
        return ensureDir(new File(context.getFilesDir(), SDK_LOG_DIR));
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
