package com.tencent.cloud.task.sdk.core.utils;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionUtil {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Logs the bundle and its version and returns them as one string, e.g. "Task-Client-Worker-1.2.0".
     */
    public static String logVersion(String bundleName, String version) {
        String bundleVersion = bundleName + "-" + version;
        LOG.info("{} started, version: {}", bundleName, version);
        return bundleVersion;
    }
}
