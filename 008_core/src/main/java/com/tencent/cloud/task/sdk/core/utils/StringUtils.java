/*
 * Null-safe zero-length check; whitespace-only strings are not empty.
 */
package com.tencent.cloud.task.sdk.core.utils;

/**
 * @description: String相关操作
 */
public class StringUtils {
    public static boolean isEmpty(String str)
    {
        return str == null || str.isEmpty();
    }
}
