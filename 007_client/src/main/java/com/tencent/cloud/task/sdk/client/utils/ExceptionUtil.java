package com.tencent.cloud.task.sdk.client.utils;

import com.tencent.cloud.task.sdk.core.utils.ThrowableUtils;

public class ExceptionUtil {

    /**
     * The throwable with its stack trace.
     */
    public static String getStackTrace(Throwable throwable) {
        return ThrowableUtils.toString(throwable);
    }
}
