/*
 * Groups the four string ids that name one execution of a task; the task messages carry it as
 * taskMeta. Any of the ids may be null, and toString then prints null in its place.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

/**
 * Ids of one execution of a task.
 */
public class TaskExecuteMeta {

    private String taskId;

    private String batchId;

    private String executeId;

    private String executeLogId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getExecuteId() {
        return executeId;
    }

    public void setExecuteId(String executeId) {
        this.executeId = executeId;
    }

    public String getExecuteLogId() {
        return executeLogId;
    }

    public void setExecuteLogId(String executeLogId) {
        this.executeLogId = executeLogId;
    }

    /**
     * Lists all four ids in declaration order, e.g. TaskExecuteMeta(taskId=t1, batchId=b1,
     * executeId=e1, executeLogId=l1).
     */
    @Override
    public String toString() {
        return "TaskExecuteMeta(taskId=" + taskId + ", batchId=" + batchId + ", executeId=" + executeId
                + ", executeLogId=" + executeLogId + ")";
    }
}
