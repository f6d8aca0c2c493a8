package com.tencent.cloud.task.sdk.core.remoting.exchange;

import com.tencent.cloud.task.sdk.core.exception.RemotingException;

/**
 * Answer to a request, matched by its id (the request message's seqId). Status 0 is a result, 1 a
 * failed send, 11 a timeout.
 */
public class Response {

    private long mId;

    private int status;

    private Object result;

    private String errorMessage;

    public Response() {
    }

    public Response(long id) {
        this.mId = id;
    }

    public long getmId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The error of a failed response, as a RemotingException with its message.
     */
    public Throwable getError() {
        return new RemotingException(null, errorMessage);
    }

    @Override
    public String toString() {
        return "Response(id=" + mId + ", status=" + status + ", result=" + result + ", error=" + errorMessage + ")";
    }
}
