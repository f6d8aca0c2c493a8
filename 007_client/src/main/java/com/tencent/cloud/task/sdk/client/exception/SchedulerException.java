package com.tencent.cloud.task.sdk.client.exception;

/**
 * Failure of the task client: it could not start, or a task could not be made.
 */
public class SchedulerException extends Exception {
    private static final long serialVersionUID = -2385245718446553497L;

    public SchedulerException() {
    }

    public SchedulerException(String msg) {
        super(msg);
    }

    public SchedulerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public SchedulerException(Throwable cause) {
        super(cause);
    }

    /**
     * The exception that caused this one, or null.
     */
    public Throwable getUnderlyingException() {
        return getCause();
    }
}
