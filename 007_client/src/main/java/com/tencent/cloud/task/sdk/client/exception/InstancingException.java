/*
 * Passes an optional message and nested cause up to SchedulerException and adds no state of its
 * own, so callers can catch it as either type.
 */
package com.tencent.cloud.task.sdk.client.exception;

/**
 * Raised when a task instance cannot be created; the overrides only delegate to
 * SchedulerException.
 */
public class InstancingException extends SchedulerException {
    private static final long serialVersionUID = 5461141081505158301L;

    /**
     * Sets neither message nor cause.
     */
    public InstancingException() {
    }

    public InstancingException(String msg) {
        super(msg);
    }

    public InstancingException(String msg, Throwable nested) {
        super(msg, nested);
    }

    public InstancingException(Throwable nested) {
        super(nested);
    }

    @Override
    public Throwable getUnderlyingException() {
        return super.getUnderlyingException();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
