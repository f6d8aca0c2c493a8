// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

import java.io.InputStream;

public class UploadPartRequest {

    private String bucketName;
    private String key;
    private String uploadId;
    private int partNumber;
    private long partSize;
    private InputStream inputStream;

    /**
     * Never read: the stub finds an upload by its id alone, while COS also needs its bucket and
     * key.
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public long getPartSize() {
        return partSize;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
