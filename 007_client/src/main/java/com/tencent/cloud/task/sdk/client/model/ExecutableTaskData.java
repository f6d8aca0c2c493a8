package com.tencent.cloud.task.sdk.client.model;

import com.tencent.cloud.task.sdk.common.protocol.message.TaskExecuteMeta;

/**
 * What a task execution is given: its ids, its content (for the default factory, the task class
 * name), its type, its timeout in ms and its retry counts.
 */
public class ExecutableTaskData {

    private TaskExecuteMeta taskMeta;

    private String taskContent;

    private String taskType;

    private long timeOut;

    private int retryTime;

    private int maxRetryTime;

    public TaskExecuteMeta getTaskMeta() {
        return taskMeta;
    }

    public void setTaskMeta(TaskExecuteMeta taskMeta) {
        this.taskMeta = taskMeta;
    }

    /**
     * The ids below come from the task meta; null without one.
     */
    public String getTaskId() {
        return taskMeta == null ? null : taskMeta.getTaskId();
    }

    public String getBatchId() {
        return taskMeta == null ? null : taskMeta.getBatchId();
    }

    public String getExecuteId() {
        return taskMeta == null ? null : taskMeta.getExecuteId();
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    public int getMaxRetryTime() {
        return maxRetryTime;
    }

    public void setMaxRetryTime(int maxRetryTime) {
        this.maxRetryTime = maxRetryTime;
    }
}
