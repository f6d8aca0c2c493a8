package com.tencent.cloud.dlc.jdbc.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The driver's log for one connection: lines go to SLF4J tagged with the connection id, or
 * nowhere when the logger is disabled. Where they end up is up to the SLF4J binding the
 * application brings and its configuration.
 */
public class DlcLogger {

    private static final String DEFAULT_LOGGER = "com.tencent.cloud.dlc.jdbc";

    private final String connectionId;
    private final Logger logger;
    private final boolean enable;

    /**
     * @param connectionId the connection the lines belong to
     * @param loggerName   SLF4J logger name, null for the driver's
     * @param logConfFile  logging configuration file: levels and outputs are the SLF4J binding's, so it is
     *                     not read here
     * @param debug        not read here either, for the same reason
     * @param enable       false to log nothing
     */
    public DlcLogger(String connectionId, String loggerName, String logConfFile, boolean debug, boolean enable) {
        this.connectionId = connectionId;
        this.logger = LoggerFactory.getLogger(loggerName == null ? DEFAULT_LOGGER : loggerName);
        this.enable = enable;
    }

    public void info(String msg) {
        if (enable) {
            logger.info("[connection {}] {}", connectionId, msg);
        }
    }

    public void error(String msg) {
        if (enable) {
            logger.error("[connection {}] {}", connectionId, msg);
        }
    }
}
