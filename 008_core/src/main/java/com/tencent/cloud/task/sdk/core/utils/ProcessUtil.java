/*
 * Reads the process id from the runtime MXBean name, taking the digits before '@'.
 */
package com.tencent.cloud.task.sdk.core.utils;

import java.lang.invoke.MethodHandles;
import java.lang.management.ManagementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtil {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static int getPid() {
        try {
            String info = ManagementFactory.getRuntimeMXBean().getName();
            int index = info.indexOf("@");
            // Returns -1 when the name has no '@' or the prefix is not a number; a parse failure
            // is logged as a warning.
            int pid = -1;
            if (index != -1) {
                pid = Integer.parseInt(info.substring(0, index));
            }

            return pid;
        } catch (Throwable t) {
            LOG.warn("get process pid failed: {}", t.getMessage());
            return -1;
        }
    }
}
