/*
 * Names the connection, traffic, error and idle events a channel reports.
 */
package com.tencent.cloud.task.sdk.core.consts;

public enum ChannelState {
    CONNECTED,
    DISCONNECTED,
    SENT,
    RECEIVED,
    CAUGHT,
    READER_IDLE,
    WRITER_IDLE,
    ALL_IDLE
}
