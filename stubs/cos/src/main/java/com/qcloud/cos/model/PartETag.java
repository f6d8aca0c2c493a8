// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

public class PartETag {

    private final int partNumber;
    private final String eTag;

    public PartETag(int partNumber, String eTag) {
        this.partNumber = partNumber;
        this.eTag = eTag;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public String getETag() {
        return eTag;
    }
}
