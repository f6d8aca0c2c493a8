// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

public class ListObjectsRequest {

    private String bucketName;
    private String prefix;
    private String delimiter;
    private String marker;
    private int maxKeys = 1000;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public int getMaxKeys() {
        return maxKeys;
    }

    /**
     * Any value is used as given here, while COS returns at most 1000 keys per listing.
     */
    public void setMaxKeys(int maxKeys) {
        this.maxKeys = maxKeys;
    }
}
