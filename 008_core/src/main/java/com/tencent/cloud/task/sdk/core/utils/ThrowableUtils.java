package com.tencent.cloud.task.sdk.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {

    /**
     * The throwable with its stack trace, as printed by printStackTrace.
     */
    public static String toString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
