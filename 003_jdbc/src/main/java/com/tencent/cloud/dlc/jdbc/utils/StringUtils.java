/*
 * Static string checks; the private constructor prevents instances.
 */
package com.tencent.cloud.dlc.jdbc.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
