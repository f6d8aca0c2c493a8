package com.tencent.cloud.qcloudasrsdk.filerecognize.network;

/**
 * Outcome of one request: the response text, or the exception that ended the request. Exactly
 * one of the two is set.
 */
public class QCloudRecognizeResult {

    private String result;
    private Exception exception;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
