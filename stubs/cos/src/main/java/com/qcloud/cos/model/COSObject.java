// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

public class COSObject {

    private final COSObjectInputStream objectContent;

    public COSObject(byte[] content) {
        this.objectContent = new COSObjectInputStream(content);
    }

    public COSObjectInputStream getObjectContent() {
        return objectContent;
    }
}
