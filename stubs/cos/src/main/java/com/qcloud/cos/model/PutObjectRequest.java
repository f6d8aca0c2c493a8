// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

import java.io.InputStream;

public class PutObjectRequest {

    private final String bucketName;
    private final String key;
    private final InputStream inputStream;

    public PutObjectRequest(String bucketName, String key, InputStream inputStream, ObjectMetadata metadata) {
        this.bucketName = bucketName;
        this.key = key;
        this.inputStream = inputStream;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
