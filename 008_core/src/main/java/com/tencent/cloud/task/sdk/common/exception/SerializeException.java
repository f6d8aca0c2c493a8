package com.tencent.cloud.task.sdk.common.exception;

/**
 * A message body that cannot be written or read.
 */
public class SerializeException extends RuntimeException {

    public SerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
