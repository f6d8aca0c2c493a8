package com.tencent.cloud.qcloudasrsdk.filerecognize.utils;

/**
 * Receives every line that {@link AAILogger} lets through at the current log level.
 */
public interface LoggerListener {

    /**
     * @param msg the tag followed directly by the message
     */
    void onLogInfo(String msg);
}
