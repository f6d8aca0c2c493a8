package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * State of a task execution sent by the worker: 1 success, 2 failed, 3 timed out, 4 terminated,
 * 0 terminate failed; executeLog is the task log, gzip and Base64 encoded.
 */
public class ReportMessage extends Message {

    private TaskExecuteMeta taskMeta;

    private int taskState;

    private String executeLog;

    @Override
    public CmdType getCmdType() {
        return CmdType.REPORT;
    }

    public TaskExecuteMeta getTaskMeta() {
        return taskMeta;
    }

    public void setTaskMeta(TaskExecuteMeta taskMeta) {
        this.taskMeta = taskMeta;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public String getExecuteLog() {
        return executeLog;
    }

    public void setExecuteLog(String executeLog) {
        this.executeLog = executeLog;
    }
}
