/*
 * Holds one execution's outcome, filled in through setters after construction; only the id is
 * fixed at creation, and the result and throwable stay null until set.
 */
package com.tencent.cloud.task.sdk.client.model;

/**
 * Outcome of one task execution, keyed by its execute id. Status 0: the task returned, 1: it
 * threw, 2: it timed out.
 */
public class ExecuteResponse {

    private final String id;

    private long startTime;

    private long timeout;

    /**
     * Status stays 0 until set, the same value that marks a task that returned.
     */
    private int status;

    private ProcessResult result;

    private Throwable throwable;

    public ExecuteResponse(String executeId) {
        this.id = executeId;
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ProcessResult getResult() {
        return result;
    }

    public void setResult(ProcessResult result) {
        this.result = result;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        // Leaves out the start time and timeout; the throwable is shown here, having no getter.
        return "ExecuteResponse(id=" + id + ", status=" + status + ", result=" + result + ", throwable=" + throwable + ")";
    }
}
