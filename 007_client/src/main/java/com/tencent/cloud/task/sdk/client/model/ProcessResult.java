/*
 * Describes how a task run ended: a success flag, a ProcessResultCode and a message. Static
 * factories are the usual way to build one; each pairs the flag with a code (true with SUCCESS,
 * false with FAIL, TIMEOUT or TERMINATED). When no message is given they write the current date
 * string from DateUtil, a colon and a default word, or a stack trace from ExceptionUtil in the
 * throwable variants.
 */
package com.tencent.cloud.task.sdk.client.model;

import com.tencent.cloud.task.sdk.core.utils.DateUtil;
import com.tencent.cloud.task.sdk.client.utils.ExceptionUtil;

/**
 * 任务运行结果
 */
public class ProcessResult {

    private static final String DEFAULT_SUCCESS_MSG = "success";
    private static final String DEFAULT_FAILED_MSG = "failed";
    private static final String DEFAULT_TERMINATE_MSG = "cancelled";
    private static final String DEFAULT_TIMEOUT_MSG = "timeout";
    private static final ProcessResultCode SUCCESS_CODE = ProcessResultCode.SUCCESS;
    private static final ProcessResultCode FAILED_CODE = ProcessResultCode.FAIL;
    private static final ProcessResultCode TIMEOUT_CODE = ProcessResultCode.TIMEOUT;
    private static final ProcessResultCode TERMINATE_CODE = ProcessResultCode.TERMINATED;

    /**
     * Defaults to true and can change only through the factories, since its setter is private.
     */
    private boolean success = true;

    private ProcessResultCode resultCode = ProcessResultCode.SUCCESS;

    private String resultMsg;

    public ProcessResult() {
    }

    /**
     * Sets only the code and message, so success keeps its default true whatever code is passed.
     */
    public ProcessResult(ProcessResultCode code, String resultMsg) {
        if (code == null) {
            throw new IllegalArgumentException("result code == null");
        }
        this.setResultCode(code);
        this.setResultMsg(resultMsg);
    }

    /**
     * Shared by every factory; a null code throws IllegalArgumentException before any object is
     * built.
     */
    private static ProcessResult newResult(boolean isSuccess, ProcessResultCode code, String resultMsg) {
        if (code == null) {
            throw new IllegalArgumentException("result code == null");
        }
        ProcessResult result = new ProcessResult();
        result.setResultCode(code);
        result.setSuccess(isSuccess);
        result.setResultMsg(resultMsg);
        return result;
    }

    public static ProcessResult newSuccessResult() {
        // Message takes the form "<date>:success".
        return newResult(true, SUCCESS_CODE, String.format("%s:%s", DateUtil.getCurrentDateStr(), DEFAULT_SUCCESS_MSG));
    }

    public static ProcessResult newSuccessResult(String msg) {
        return newResult(true, SUCCESS_CODE, msg);
    }

    public static ProcessResult newFailResult() {
        return newFailResult(String.format("%s:%s", DateUtil.getCurrentDateStr(), DEFAULT_FAILED_MSG));
    }

    /**
     * Throws IllegalArgumentException if setResultCode was given null; otherwise returns the
     * numeric value of the code.
     */
    public int getCode() {
        final ProcessResultCode code = getResultCode();
        if (code == null) {
            throw new IllegalArgumentException("result code == null");
        } else {
            return code.getCode();
        }
    }

    /**
     * A null throwable yields the bare message "failed" with no date prefix; otherwise the message
     * is the date string, a colon and the full stack trace.
     */
    public static ProcessResult newFailResult(Throwable throwable) {
        if (throwable == null) {
            return newFailResult(DEFAULT_FAILED_MSG);
        }
        return newFailResult(
                String.format("%s:%s", DateUtil.getCurrentDateStr(), ExceptionUtil.getStackTrace(throwable)));
    }

    public static ProcessResult newFailResult(String resultMsg) {
        return newResult(false, FAILED_CODE, resultMsg);
    }

    public static ProcessResult newTimeOutResult(String resultMsg) {
        return newResult(false, TIMEOUT_CODE, resultMsg);
    }

    public static ProcessResult newTimeOutResult() {
        return newTimeOutResult(String.format("%s:%s", DateUtil.getCurrentDateStr(), DEFAULT_TIMEOUT_MSG));
    }

    /**
     * Unlike the fail variant, a null throwable still gets the date prefix, giving
     * "<date>:cancelled".
     */
    public static ProcessResult newCancelledResult(Throwable t) {
        if (t == null) {
            return newCancelledResult(String.format("%s:%s", DateUtil.getCurrentDateStr(), DEFAULT_TERMINATE_MSG));
        }
        return newCancelledResult(
                String.format("%s:%s", DateUtil.getCurrentDateStr(), ExceptionUtil.getStackTrace(t)));
    }

    public static ProcessResult newCancelledResult(String resultMsg) {
        return newResult(false, TERMINATE_CODE, resultMsg);
    }

    public static ProcessResult newCancelledResult() {
        return newCancelledResult(String.format("%s:%s", DateUtil.getCurrentDateStr(), DEFAULT_TERMINATE_MSG));
    }

    public boolean isSuccess() {
        return success;
    }

    private void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public ProcessResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ProcessResultCode resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "ProcessResult" +
                "(success= " + success +
                ", code =" + getResultCode().getCode() +
                ')';
    }
}
