/*
 * Carries a worker's reply to an action command, sent as the push-command ack type. It holds the
 * execution ids, the outcome, the identity of the replying client and the command value being
 * answered.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * A worker's answer to an action command.
 */
public class ActionCmdAckMessage extends Message {

    private TaskExecuteMeta taskMeta;

    private Result result;

    private ClientToken token;

    /**
     * The command value of the action that this ack answers.
     */
    private int cmdValue;

    @Override
    public CmdType getCmdType() {
        return CmdType.PSH_CMD_ACK;
    }

    public TaskExecuteMeta getTaskMeta() {
        return taskMeta;
    }

    public void setTaskMeta(TaskExecuteMeta taskMeta) {
        this.taskMeta = taskMeta;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public ClientToken getToken() {
        return token;
    }

    public void setToken(ClientToken token) {
        this.token = token;
    }

    public int getCmdValue() {
        return cmdValue;
    }

    public void setCmdValue(int cmdValue) {
        this.cmdValue = cmdValue;
    }
}
