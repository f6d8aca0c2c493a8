// Stand-in model of the remote SQL service API (see DlcClient): only what the driver uses.
package com.tencentcloudapi.dlc.v20210125.models;

import java.util.List;

/** One page of a result the service keeps: rows of strings (null for NULL) and the next page's token. */
public class ResultPage {

    private final List<String[]> rows;
    private final String nextToken;

    public ResultPage(List<String[]> rows, String nextToken) {
        this.rows = rows;
        this.nextToken = nextToken;
    }

    public List<String[]> getRows() {
        return rows;
    }

    /** Null on the last page. */
    public String getNextToken() {
        return nextToken;
    }
}
