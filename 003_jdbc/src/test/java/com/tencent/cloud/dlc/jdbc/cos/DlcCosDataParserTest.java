/*
 * Stores UTF-8 objects in a client and reads them back with DlcCosDataParser. The metadata JSON
 * sits under a query's meta prefix, and the CSV data files are paged through a continuation token.
 * The paging test feeds each page's token back as marker, key and offset until no token comes
 * back. It then compares the rows with the list built while writing.
 */
package com.tencent.cloud.dlc.jdbc.cos;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectRequest;
import com.tencent.cloud.dlc.jdbc.DlcResultSetMetaData;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DlcCosDataParserTest {

    private final COSClient cos = new COSClient("parser-test");

    private void put(String bucket, String key, String text) {
        cos.putObject(new PutObjectRequest(bucket, key,
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new ObjectMetadata()));
    }

    @Test
    public void readsMetadataAndNullWhenAbsent() throws Exception {
        put("meta", "q1/meta/result.meta.json",
                "{\"columns\":[{\"name\":\"id\",\"type\":\"int\"},{\"name\":\"price\",\"type\":\"decimal(10,2)\"}]}");
        // The column list maps to JDBC metadata with 1-based indexes: decimal(10,2) gives
        // Types.DECIMAL and scale 2.
        DlcResultSetMetaData meta = new DlcCosDataParser().readMetadata(cos, "meta", "q1");
        assertEquals(2, meta.getColumnCount());
        assertEquals("price", meta.getColumnName(2));
        assertEquals(Types.DECIMAL, meta.getColumnType(2));
        assertEquals(2, meta.getScale(2));
        // No object exists under q2, so the absent metadata comes back as null instead of an
        // exception.
        assertNull(new DlcCosDataParser().readMetadata(cos, "meta", "q2/"));
    }

    @Test
    public void pagesReturnEveryRowOnceInOrderAcrossFilesAndListings() throws Exception {
        List<String> expected = new ArrayList<>();
        // 120 files fill more than one listing page of 100 keys; the other keys must be skipped.
        for (int f = 0; f < 120; f++) {
            StringBuilder csv = new StringBuilder("id,name\r\n");
            for (int r = 0; r < 2; r++) {
                // Row 1 of file 7 holds a comma, a newline and double quotes, so the parser must
                // honour CSV quoting across a line break. Quotes are doubled when written.
                String name = f == 7 && r == 1 ? "多行,\n \"引号\"" : "名字" + f + "-" + r;
                csv.append(f * 2 + r).append(",\"").append(name.replace("\"", "\"\"")).append("\"\r\n");
                expected.add(f * 2 + r + "|" + name);
            }
            // Zero-padding keeps key order equal to file order; for example, part-00009 sorts
            // before part-00010.
            put("data", String.format("q/data/part-%05d.csv", f), csv.toString());
        }
        put("data", "q/data/_SUCCESS", "");
        put("data", "q/data/sub/part-x.csv", "id,name\n-1,x\n");

        DlcCosDataParser parser = new DlcCosDataParser();
        List<String> got = new ArrayList<>();
        String marker = null;
        String key = null;
        long offset = 0;
        while (true) {
            // The first call passes no marker, no key and offset 0. Later calls pass the values
            // parsed from the previous token.
            DataPage page = parser.readCsvDataPage(cos, "data", "q", ".csv", 3, marker, key, offset);
            for (Iterator<Object[]> it = page.getRows(); it.hasNext(); ) {
                Object[] row = it.next();
                got.add(row[0] + "|" + row[1]);
            }
            if (page.getNextToken() == null) {
                break;
            }
            // The token has the form nextMarker=...&nextKey=...&offset=N. An empty marker is
            // passed back as null.
            String[] parts = page.getNextToken().split("&");
            marker = parts[0].substring("nextMarker=".length());
            marker = marker.isEmpty() ? null : marker;
            key = parts[1].substring("nextKey=".length());
            offset = Long.parseLong(parts[2].substring("offset=".length()));
        }
        assertEquals(expected, got);
    }
}
