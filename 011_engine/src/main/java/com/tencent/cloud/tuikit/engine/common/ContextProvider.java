package com.tencent.cloud.tuikit.engine.common;

import android.content.Context;

/**
 * Gives the engine's parts that have no Context of their own the context of the running
 * application. The engines keep here the application context the app hands them (room login,
 * call engine creation).
 */
public class ContextProvider {
    private static Context sApplicationContext;

    public static void setApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
