/*
 * Holds a status code and a message for acks to carry.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

/**
 * Outcome carried by an ack: code 0 is success.
 */
public class Result {

    private int code;

    private String msg;

    /**
     * Builds a new object on each call, with code 0 and message "success", so a caller may change
     * it without affecting others.
     */
    public static Result newSuccessResult() {
        Result result = new Result();
        result.setCode(0);
        result.setMsg("success");
        return result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
