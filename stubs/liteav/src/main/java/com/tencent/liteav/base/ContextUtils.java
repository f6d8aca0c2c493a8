// Stand-in for the media SDK's holder of the application context.
package com.tencent.liteav.base;

import android.app.ActivityThread;
import android.content.Context;

public class ContextUtils {
    private static Context sApplicationContext;

    /**
     * Takes the context of the running application; the library name only tells who asks.
     */
    public static void initContextFromNative(String libraryName) {
        sApplicationContext = ActivityThread.currentApplication();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
