package com.tencent.cloud.task.sdk.core.utils;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 线程操作工具类
 */
public class ThreadUtils {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());


    /**
     * An interrupt, or a negative interval that makes Thread.sleep throw, ends the wait early and
     * is logged. An interrupt is set on the thread again, so the caller can still see it.
     */
    public static void waitMs(long waitIntervalMs) {
        final long currentTime = System.currentTimeMillis();
        try {
            Thread.sleep(waitIntervalMs);
        } catch (Throwable t) {
            if (t instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.debug(Thread.currentThread().getId() +" wait " + waitIntervalMs +" ms occur error. actual wait time: "
                    + (System.currentTimeMillis() - currentTime), t.getMessage());
        }
    }
}
