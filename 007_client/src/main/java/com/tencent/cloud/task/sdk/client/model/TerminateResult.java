/*
 * Outcome of a request to stop a running task: a message and an int code, with TERMINATE_SUCCESS
 * as 0 and TERMINATE_FAILED as 1. Instances come only from the static factories, since the
 * constructor is private; the no-argument factories use "terminate success" or "terminate failed"
 * as the message.
 */
package com.tencent.cloud.task.sdk.client.model;

public class TerminateResult {
    public static final int TERMINATE_SUCCESS = 0;
    public static final int TERMINATE_FAILED = 1;
    private String msg;
    //0-表示成功，非0表示失败
    private int code;

    private TerminateResult() {
    }

    public static TerminateResult newTerminateFailedResult(String cancelMsg) {
        TerminateResult terminateResult = new TerminateResult();
        terminateResult.msg = cancelMsg;
        terminateResult.code = TERMINATE_FAILED;
        return terminateResult;
    }

    public static TerminateResult newTerminateSuccessResult(String cancelMsg) {
        TerminateResult terminateResult = new TerminateResult();
        terminateResult.msg = cancelMsg;
        terminateResult.code = TERMINATE_SUCCESS;
        return terminateResult;
    }

    public static TerminateResult newTerminateFailedResult() {
        return newTerminateFailedResult("terminate failed");
    }

    public static TerminateResult newTerminateSuccessResult() {
        return newTerminateSuccessResult("terminate success");
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any int is accepted, so after construction the code is no longer limited to the two
     * constants.
     */
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "TerminateResult" +
                "(msg='" + msg + '\'' +
                ", code=" + code +
                ')';
    }
}
