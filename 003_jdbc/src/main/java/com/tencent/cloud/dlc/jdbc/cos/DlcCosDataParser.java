/*
 * Reads a query result stored in COS under a prefix: a JSON metadata file under meta/ and CSV data
 * files under data/. readCsvDataPage lists the data files page by page, reads them in key order
 * from a byte range and collects rows until maxLine is reached. When it stops early it builds a
 * token holding the listing marker, the file being read and the byte offset after the last record
 * used, matching the nextMarker, nextReadFile and offset parameters for resuming.
 */
package com.tencent.cloud.dlc.jdbc.cos;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.exception.CosServiceException;
import com.qcloud.cos.model.COSObject;
import com.qcloud.cos.model.COSObjectInputStream;
import com.qcloud.cos.model.COSObjectSummary;
import com.qcloud.cos.model.GetObjectRequest;
import com.qcloud.cos.model.ListObjectsRequest;
import com.qcloud.cos.model.ObjectListing;
import com.tencent.cloud.dlc.jdbc.DlcResultSetMetaData;
import com.tencent.cloud.dlc.jdbc.utils.StringUtils;

import com.tencent.cloud.dlc.jdbc.cos.BufferedReader;
import java.io.IOException;
import com.tencent.cloud.dlc.jdbc.cos.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class DlcCosDataParser {

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    /**
     * Holds the listing marker, the data file key and the byte offset within that file.
     */
    private static final String TOKEN_FORMAT = "nextMarker=%s&nextKey=%s&offset=%d";
    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    public DlcResultSetMetaData readMetadata(COSClient cosClient, String bucket, String prefix) throws IOException {
        COSObject cosObject;

        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket,
                getResultMetaFile(prefix));
        try {
            cosObject = cosClient.getObject(getObjectRequest);
        } catch (CosServiceException e) {
            // 文件不存在
            if (e.getStatusCode() == 404) {
                return null;
            }
            throw e;
        }
        if (cosObject == null) {
            return null;
        }

        COSObjectInputStream cosObjectInputStream = cosObject.getObjectContent();
        InputStreamReader inputStreamReader =
                new InputStreamReader(cosObjectInputStream, StandardCharsets.UTF_8);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are rejoined with newlines before the whole text is parsed as one JSON
                // document.
                stringBuilder.append(line).append("\n");
            }
        } finally {
            bufferedReader.close();
        }
        COSResultMeta cosResultMeta = GSON.fromJson(stringBuilder.toString(),
                COSResultMeta.class);
        return new DlcResultSetMetaData(cosResultMeta.getColumns());
    }

    private String getResultMetaFile(String prefix) {
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }
        // For prefix "results/q1" this gives "results/q1/meta/result.meta.json".
        return prefix + "meta/result.meta.json";
    }

    /**
     * 读取查询结果数据
     *
     * @param cosClient  COS客户端
     * @param bucket     bucket
     * @param prefix     查询结果目录
     * @param extension  查询结果文件后缀名
     * @param maxLine    本次最多读取的行数
     * @param nextMarker 文件列表起始位置的nextMarker
     * @param nextReadFile 本次读取的起始文件
     * @param offset     文件的偏移量
     * @return dataPage
     * @throws Exception IOException
     */
    public DataPage readCsvDataPage(COSClient cosClient, String bucket, String prefix,
                                    String extension, int maxLine, String nextMarker,
                                    String nextReadFile, long offset) throws Exception {
        String dataPrefix = getResultDataDir(prefix);

        BufferedReader bufferedReader;
        String currentReadFile = null;

        int lineCount = 0;
        long currentOffset = 0;
        String currentMarker = null;
        long totalBytes = 0;
        boolean truncated = false;

        List<Object[]> rows = new ArrayList<>();

        ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
        listObjectsRequest.setBucketName(bucket);
        listObjectsRequest.setPrefix(dataPrefix);
        // With the "/" delimiter only keys directly under the data directory come back as object
        // summaries.
        listObjectsRequest.setDelimiter("/");
        listObjectsRequest.setMaxKeys(100);

        ObjectListing objectListing;
        do {
            // Keeps the marker of the listing page being read, so a resume token relists the page
            // that contains the current file.
            currentMarker = nextMarker;
            listObjectsRequest.setMarker(nextMarker);
            objectListing = cosClient.listObjects(listObjectsRequest);
            List<COSObjectSummary> objects =
                    objectListing.getObjectSummaries().stream()
                            .filter(o -> StringUtils.isNullOrEmpty(extension) || o.getKey().endsWith(extension))
                            .sorted(new Comparator<COSObjectSummary>() {
                                @Override
                                public int compare(COSObjectSummary o1, COSObjectSummary o2) {
                                    return o1.getKey().compareTo(o2.getKey());
                                }
                            })
                            .collect(Collectors.toList());
            Iterator<COSObjectSummary> objectIterator = objects.iterator();
            while (!truncated && objectIterator.hasNext()) {
                COSObjectSummary o = objectIterator.next();
                currentReadFile = o.getKey();
                currentOffset = 0;
                if (!StringUtils.isNullOrEmpty(nextReadFile)) {
                    // 比令牌中文件小，表示该文件已经完全读取
                    if (nextReadFile.compareTo(currentReadFile) > 0) {
                        continue;
                    }
                    // 上次已经读取到的文件，读取偏移后的数据
                    if (nextReadFile.equals(currentReadFile)) {
                        currentOffset = offset;
                    }
                }

                // Empty files are skipped, as is a file whose saved offset is at or beyond its
                // size, which happens when the last page ended exactly at the file's end.
                if (o.getSize() <= 0 || currentOffset >= o.getSize()) {
                    continue;
                }

                long start = Math.max(0, currentOffset);
                long end = o.getSize() - 1;
                GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, currentReadFile);
                // Reads from the saved offset to the last byte; for a 1000 byte file and offset
                // 400 the range is 400 to 999.
                getObjectRequest.setRange(start, end);
                COSObject cosObject = cosClient.getObject(getObjectRequest);

                COSObjectInputStream cosObjectInput = cosObject.getObjectContent();
                BoundedInputStream boundedInputStream = new BoundedInputStream(cosObjectInput,
                        Long.MAX_VALUE);
                InputStreamReader ir = new InputStreamReader(boundedInputStream, UTF_8);
                bufferedReader = new BufferedReader(ir);

                long consumedBytes = 0;
                // 使用csvReader 处理好对象结构中的换行数据等异常情况
                CSVReader csvReader = new CSVReader(bufferedReader);
                try {
                    long preTotalBytes = totalBytes;
                    String[] record;
                    // Only a read starting at byte 0 sees the header row; a resumed read starts
                    // after a data record, so the first record it gets is kept.
                    boolean headerSkipped = start > 0;
                    while (!truncated && (record = csvReader.readNext()) != null) {
                        // 从文件开头读取时，第一行为表头，需跳过
                        if (headerSkipped) {
                            rows.add(record);
                            lineCount += 1;
                        } else {
                            headerSkipped = true;
                        }
                        // Subtracts the bytes still held unread in both reader buffers, the chars
                        // converted back to UTF-8 length, from the stream position, so the offset
                        // points just after the last parsed record rather than after whatever was
                        // buffered.
                        consumedBytes = boundedInputStream.pos()
                                - getByteLength(bufferedReader.remainingChars(), UTF_8)
                                - ir.remaining();
                        totalBytes = preTotalBytes + consumedBytes;
                        // 读取指定行数后截止，不再读取
                        if (lineCount >= maxLine) {
                            truncated = true;
                        }
                    }
                } finally {
                    bufferedReader.close();
                }
                // The offset becomes absolute within the file: reading from 400 and consuming 150
                // bytes yields 550.
                currentOffset += consumedBytes;
            }
            nextMarker = objectListing.getNextMarker();
            // The token's file and offset only concern the first listing page; later pages are
            // read from their start.
            nextReadFile = null;
        } while (objectListing.isTruncated() && !truncated);
        String nextToken = null;
        if (truncated) {
            nextToken = String.format(TOKEN_FORMAT, currentMarker != null ? currentMarker : "",
                    currentReadFile, currentOffset);
        }
        return new DataPage(rows, nextToken);
    }

    /**
     * get result data dir
     *
     * @param prefix prefix
     * @return result data dir
     */
    public String getResultDataDir(String prefix) {
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }
        return prefix + "data/";
    }


    private long getByteLength(char[] chars, Charset charset) {
        // Returns the number of bytes the chars take in the given charset, for example 2 for "é"
        // in UTF-8.
        if (chars == null || chars.length == 0) {
            return 0;
        }
        CharBuffer charBuffer = CharBuffer.allocate(chars.length);
        charBuffer.put(chars);
        charBuffer.flip();
        ByteBuffer byteBuffer = charset.encode(charBuffer);
        return byteBuffer.limit();
    }
}
