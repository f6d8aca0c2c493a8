// Stand-in for the object-store client library's model class of the same name (members the project calls).
package com.qcloud.cos.model;

import java.util.List;

public class ObjectListing {

    private final List<COSObjectSummary> objectSummaries;
    private final String nextMarker;
    private final boolean truncated;

    public ObjectListing(List<COSObjectSummary> objectSummaries, String nextMarker, boolean truncated) {
        this.objectSummaries = objectSummaries;
        this.nextMarker = nextMarker;
        this.truncated = truncated;
    }

    public List<COSObjectSummary> getObjectSummaries() {
        return objectSummaries;
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public boolean isTruncated() {
        return truncated;
    }
}
