package com.tencent.cloud.tuikit.engine.base;

import android.content.Context;

import com.tencent.liteav.base.ContextUtils;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.trtc.TRTCCloud;

/**
 * Native-facing logger that forwards JSON requests to TRTC's experimental API.
 */
public class PlatformLogger {

    private static Context sAppContext;

    // Lazily resolves the application context, then hands the JSON log request to TRTC.
    @CalledByNative
    public static void log(String paramJson) {
        // The context is initialised only on the first call and then reused.
        if (sAppContext == null) {
            ContextUtils.initContextFromNative("liteav");
            sAppContext = ContextUtils.getApplicationContext();
        }

        TRTCCloud.sharedInstance(sAppContext).callExperimentalAPI(paramJson);
    }
}
