// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

public class COSObjectSummary {

    private final String key;
    private final long size;

    public COSObjectSummary(String key, long size) {
        this.key = key;
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public long getSize() {
        return size;
    }
}
