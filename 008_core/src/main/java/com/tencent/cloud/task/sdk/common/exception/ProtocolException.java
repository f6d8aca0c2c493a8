package com.tencent.cloud.task.sdk.common.exception;

/**
 * A frame that breaks the wire protocol (bad magic, too big).
 */
public class ProtocolException extends RuntimeException {

    public ProtocolException(String message) {
        super(message);
    }
}
