/*
 * Lists thread pool kinds and finds one by name ignoring case, so "fixed" gives FIXED; null, blank
 * or unknown names, including an untrimmed " fixed ", give null.
 */
package com.tencent.cloud.task.sdk.core.consts;

public enum  ThreadPoolType {

    FIXED, CACHED, LIMITED;

    public static ThreadPoolType getPoolType(String poolType) {
        if (poolType == null || poolType.trim().length() == 0) {
            return null;
        }
        for(ThreadPoolType threadPoolType : values()) {
            if(threadPoolType.name().equalsIgnoreCase(poolType)) {
                return threadPoolType;
            }
        }
        return null;
    }
}
