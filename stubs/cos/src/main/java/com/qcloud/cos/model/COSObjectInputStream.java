// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;

public class COSObjectInputStream extends FilterInputStream {

    public COSObjectInputStream(byte[] content) {
        super(new ByteArrayInputStream(content));
    }
}
