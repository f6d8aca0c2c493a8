/*
 * Carries one action on a task execution, sent as the push-command type. taskMeta names the
 * execution and cmdValue names the action; neither is checked here.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * An action on a task execution; cmdValue 0 terminates it.
 */
public class ActionCmdMessage extends Message {

    private TaskExecuteMeta taskMeta;

    private int cmdValue;

    @Override
    public CmdType getCmdType() {
        return CmdType.PSH_CMD;
    }

    public TaskExecuteMeta getTaskMeta() {
        return taskMeta;
    }

    public void setTaskMeta(TaskExecuteMeta taskMeta) {
        this.taskMeta = taskMeta;
    }

    public int getCmdValue() {
        return cmdValue;
    }

    public void setCmdValue(int cmdValue) {
        this.cmdValue = cmdValue;
    }
}
