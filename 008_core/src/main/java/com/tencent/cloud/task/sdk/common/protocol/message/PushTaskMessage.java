/*
 * Holds one task sent to a worker as the push-data type: the execution ids in taskMeta, what to
 * run and as what type, and the limits on its run. All fields are plain values set by the sender,
 * and none are checked here.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * A task pushed to a worker: what to run (taskContent, e.g. a class name), its type, its timeout
 * in ms and its retry counts.
 */
public class PushTaskMessage extends Message {

    private TaskExecuteMeta taskMeta;

    private String taskContent;

    private String taskType;

    /**
     * In milliseconds; nothing in this class rejects zero or negative values.
     */
    private long timeOut;

    /**
     * Retry count of this push, stored apart from the limit in maxRetryTime; this class does not
     * compare the two.
     */
    private int retryTime;

    private int maxRetryTime;

    @Override
    public CmdType getCmdType() {
        return CmdType.PSH_DATA;
    }

    public TaskExecuteMeta getTaskMeta() {
        return taskMeta;
    }

    public void setTaskMeta(TaskExecuteMeta taskMeta) {
        this.taskMeta = taskMeta;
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
