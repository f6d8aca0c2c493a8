/*
 * Native code passes a JSON string to invokeStaticLogMethod, which forwards it unchanged to the
 * shared TRTCCloud instance's experimental API; the application context is fetched once and cached
 * statically for later calls.
 */
package com.tencent.cloud.tuikit.engine.base;

import android.content.Context;

import com.tencent.liteav.base.ContextUtils;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.trtc.TRTCCloud;

public class LogToolsAndroid {

    @CalledByNative
    public static String invokeStaticLogMethod(String paramJson) {
        log(paramJson);
        // The TRTC call's outcome is discarded, so the native caller always receives an empty
        // string.
        return "";
    }

    private static Context sAppContext;

    // Lazily resolves the application context, then hands the JSON log request to TRTC.
    private static void log(String paramJson) {
        if (sAppContext == null) {
            ContextUtils.initContextFromNative("liteav");
            sAppContext = ContextUtils.getApplicationContext();
        }

        TRTCCloud.sharedInstance(sAppContext).callExperimentalAPI(paramJson);
    }
}
