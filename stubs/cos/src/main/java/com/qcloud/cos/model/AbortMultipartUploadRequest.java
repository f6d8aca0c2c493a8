// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

public class AbortMultipartUploadRequest {

    private final String bucketName;
    private final String key;
    private final String uploadId;

    public AbortMultipartUploadRequest(String bucketName, String key, String uploadId) {
        this.bucketName = bucketName;
        this.key = key;
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
