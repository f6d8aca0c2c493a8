package com.tencent.cloud.tuikit.engine.common;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Gives the engine's parts that have no Context of their own the context of the running
 * application.
 */
public class ContextProvider {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
