package com.tencent.cloud.dlc.jdbc.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Driver helpers.
 */
public final class Utils {

    private static final String DRIVER_PROPERTIES = "/com/tencent/cloud/dlc/jdbc/driver.properties";

    private Utils() {
    }

    /**
     * Reads a value of the driver's own properties resource, such as "driver.version".
     *
     * @param key property name
     * @return its value, or null when the resource or the key is missing
     */
    public static String retrieveVersion(String key) {
        try (InputStream in = Utils.class.getResourceAsStream(DRIVER_PROPERTIES)) {
            if (in == null) {
                return null;
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key);
        } catch (IOException e) {
            return null;
        }
    }
}
