/*
 * Holds one page of result rows together with the token for fetching the next page, which is null
 * when no page follows.
 */
package com.tencent.cloud.dlc.jdbc.cos;

import java.util.Iterator;
import java.util.List;

public class DataPage {

    private final List<Object[]> rows;
    private final String nextToken;

    public DataPage(List<Object[]> rows, String nextToken) {
        this.rows = rows;
        this.nextToken = nextToken;
    }

    public String getNextToken() {
        return nextToken;
    }

    public Iterator<Object[]> getRows() {
        return rows.iterator();
    }
}
