// Stand-in for the object-store client library's service error: unchecked, with the HTTP status.
package com.qcloud.cos.exception;

public class CosServiceException extends RuntimeException {

    private final int statusCode;

    public CosServiceException(String errorMessage, int statusCode) {
        super(errorMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
