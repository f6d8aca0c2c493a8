package com.tencent.cloud.task.sdk.core.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class DateUtil {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            .withZone(ZoneId.systemDefault());

    /**
     * The time in ms as yyyy-MM-dd HH:mm:ss.SSS in the local time zone.
     */
    public static String getDateStr(long timeMs) {
        return FORMATTER.format(Instant.ofEpochMilli(timeMs));
    }

    public static String getCurrentDateStr() {
        return getDateStr(System.currentTimeMillis());
    }
}
