// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

public class InitiateMultipartUploadResult {

    private final String uploadId;

    public InitiateMultipartUploadResult(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
