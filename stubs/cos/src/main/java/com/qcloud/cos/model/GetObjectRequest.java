// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

public class GetObjectRequest {

    private final String bucketName;
    private final String key;
    private long[] range;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    /** Both ends inclusive. */
    public void setRange(long start, long end) {
        this.range = new long[] {start, end};
    }

    public long[] getRange() {
        return range;
    }
}
