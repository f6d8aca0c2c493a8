// Stand-in for the object-store client library's COSClient: buckets live in memory, in one store
// per region shared by every client of this JVM, as a remote store would be. Only the members the
// project calls are here. Credentials are not modelled.
package com.qcloud.cos;

import com.qcloud.cos.exception.CosServiceException;
import com.qcloud.cos.model.AbortMultipartUploadRequest;
import com.qcloud.cos.model.COSObject;
import com.qcloud.cos.model.COSObjectSummary;
import com.qcloud.cos.model.CompleteMultipartUploadRequest;
import com.qcloud.cos.model.GetObjectRequest;
import com.qcloud.cos.model.InitiateMultipartUploadRequest;
import com.qcloud.cos.model.InitiateMultipartUploadResult;
import com.qcloud.cos.model.ListObjectsRequest;
import com.qcloud.cos.model.ObjectListing;
import com.qcloud.cos.model.PartETag;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.model.UploadPartRequest;
import com.qcloud.cos.model.UploadPartResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class COSClient {

    /** region → bucket → key → bytes. */
    private static final Map<String, Map<String, NavigableMap<String, byte[]>>> STORES = new ConcurrentHashMap<>();
    /** uploadId → part number → bytes, for multipart uploads not yet completed or aborted. */
    private static final Map<String, NavigableMap<Integer, byte[]>> UPLOADS = new ConcurrentHashMap<>();

    private final Map<String, NavigableMap<String, byte[]>> buckets;

    public COSClient(String region) {
        this.buckets = STORES.computeIfAbsent(region, r -> new ConcurrentHashMap<>());
    }

    /**
     * Returns nothing here, whereas the SDK's putObject returns a PutObjectResult carrying the
     * ETag.
     */
    public void putObject(PutObjectRequest request) {
        byte[] data = readAll(request.getInputStream(), Long.MAX_VALUE);
        // A bucket that does not exist is created on its first write, unlike COS, which rejects a
        // put to an unknown bucket with 404 NoSuchBucket.
        NavigableMap<String, byte[]> bucket = buckets.computeIfAbsent(request.getBucketName(), b -> new TreeMap<>());
        synchronized (bucket) {
            bucket.put(request.getKey(), data);
        }
    }

    public COSObject getObject(GetObjectRequest request) {
        byte[] data;
        NavigableMap<String, byte[]> bucket = bucket(request.getBucketName());
        synchronized (bucket) {
            data = bucket.get(request.getKey());
        }
        if (data == null) {
            throw new CosServiceException("NoSuchKey: " + request.getKey(), 404);
        }
        long start = 0;
        long end = data.length - 1L;
        if (request.getRange() != null) {
            start = request.getRange()[0];
            end = Math.min(end, request.getRange()[1]);
            if (start > end) {
                throw new CosServiceException("InvalidRange: " + start + "-" + end, 416);
            }
        }
        return new COSObject(Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    public ObjectListing listObjects(ListObjectsRequest request) {
        NavigableMap<String, byte[]> bucket = bucket(request.getBucketName());
        String prefix = request.getPrefix() == null ? "" : request.getPrefix();
        String delimiter = request.getDelimiter();
        String marker = request.getMarker();
        List<COSObjectSummary> summaries = new ArrayList<>();
        String lastCommonPrefix = null;
        String last = null;
        int count = 0;
        boolean truncated = false;
        synchronized (bucket) {
            NavigableMap<String, byte[]> from = marker == null ? bucket.tailMap(prefix, true) : bucket.tailMap(marker, false);
            for (Map.Entry<String, byte[]> e : from.entrySet()) {
                String key = e.getKey();
                if (!key.startsWith(prefix)) {
                    if (key.compareTo(prefix) > 0) {
                        break;
                    }
                    continue;
                }
                String commonPrefix = null;
                if (delimiter != null && !delimiter.isEmpty()) {
                    int at = key.indexOf(delimiter, prefix.length());
                    if (at >= 0) {
                        commonPrefix = key.substring(0, at + delimiter.length());
                    }
                }
                if (commonPrefix != null && (commonPrefix.equals(lastCommonPrefix) || commonPrefix.equals(marker))) {
                    continue;
                }
                if (count == request.getMaxKeys()) {
                    truncated = true;
                    break;
                }
                count++;
                // A common prefix counts toward maxKeys and can become the next marker, but it is
                // not returned, whereas the SDK's ObjectListing lists such prefixes through
                // getCommonPrefixes.
                if (commonPrefix != null) {
                    lastCommonPrefix = commonPrefix;
                    last = commonPrefix;
                } else {
                    summaries.add(new COSObjectSummary(key, e.getValue().length));
                    last = key;
                }
            }
        }
        return new ObjectListing(summaries, truncated ? last : null, truncated);
    }

    /**
     * The upload id is made locally and the bucket is not checked, unlike COS, which answers an
     * initiate on an unknown bucket with NoSuchBucket.
     */
    public InitiateMultipartUploadResult initiateMultipartUpload(InitiateMultipartUploadRequest request) {
        String uploadId = request.getBucketName() + "/" + request.getKey() + "/" + UUID.randomUUID();
        UPLOADS.put(uploadId, new TreeMap<>());
        return new InitiateMultipartUploadResult(uploadId);
    }

    public UploadPartResult uploadPart(UploadPartRequest request) {
        NavigableMap<Integer, byte[]> parts = upload(request.getUploadId());
        byte[] data = readAll(request.getInputStream(), request.getPartSize());
        if (data.length != request.getPartSize()) {
            throw new CosServiceException("IncompleteBody: part " + request.getPartNumber(), 400);
        }
        synchronized (parts) {
            parts.put(request.getPartNumber(), data);
        }
        return new UploadPartResult(request.getPartNumber(), md5(data));
    }

    /**
     * Returns nothing, whereas the SDK returns a CompleteMultipartUploadResult. As in putObject,
     * the target bucket is created if it is absent.
     */
    public void completeMultipartUpload(CompleteMultipartUploadRequest request) {
        NavigableMap<Integer, byte[]> parts = upload(request.getUploadId());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (parts) {
            for (PartETag tag : request.getPartETags()) {
                byte[] part = parts.get(tag.getPartNumber());
                if (part == null || !md5(part).equals(tag.getETag())) {
                    throw new CosServiceException("InvalidPart: " + tag.getPartNumber(), 400);
                }
                out.write(part, 0, part.length);
            }
        }
        UPLOADS.remove(request.getUploadId());
        NavigableMap<String, byte[]> bucket = buckets.computeIfAbsent(request.getBucketName(), b -> new TreeMap<>());
        synchronized (bucket) {
            bucket.put(request.getKey(), out.toByteArray());
        }
    }

    public void abortMultipartUpload(AbortMultipartUploadRequest request) {
        if (UPLOADS.remove(request.getUploadId()) == null) {
            throw new CosServiceException("NoSuchUpload: " + request.getUploadId(), 404);
        }
    }

    private NavigableMap<String, byte[]> bucket(String name) {
        NavigableMap<String, byte[]> bucket = buckets.get(name);
        if (bucket == null) {
            throw new CosServiceException("NoSuchBucket: " + name, 404);
        }
        return bucket;
    }

    private static NavigableMap<Integer, byte[]> upload(String uploadId) {
        NavigableMap<Integer, byte[]> parts = UPLOADS.get(uploadId);
        if (parts == null) {
            throw new CosServiceException("NoSuchUpload: " + uploadId, 404);
        }
        return parts;
    }

    private static byte[] readAll(InputStream in, long max) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            long left = max;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
