/*
 * Streams bytes to one COS object by filling a 5 MiB ByteBuffer through blockOutputStream and
 * uploading each full buffer as the next multipart part. The multipart upload is only started when
 * the first part is sent, so output that never fills a block is sent by close() as a single
 * putObject. Callers write and flush, then end with close() or abort(); both set closed, after
 * which writes throw IOException and cosClient is dropped. The byte counter blockWritten, the part
 * counter blockId, uploadId and eTags are shared by the write paths and close.
 */
package com.tencent.cloud.dlc.jdbc.cos;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.model.AbortMultipartUploadRequest;
import com.qcloud.cos.model.CompleteMultipartUploadRequest;
import com.qcloud.cos.model.InitiateMultipartUploadRequest;
import com.qcloud.cos.model.InitiateMultipartUploadResult;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PartETag;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.model.UploadPartRequest;
import com.qcloud.cos.model.UploadPartResult;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CosFileOutputStream extends OutputStream {

    // 文件写入使用COS分块上传，每5M一个分块
    private static final int BLOCK_SIZE = 5 * 1024 * 1024;

    private final String bucket;
    private final String key;

    private COSClient cosClient;
    /**
     * Stays null until the first part is uploaded; close and abort use a non-null value to tell
     * that server-side parts exist and must be completed or aborted.
     */
    private String uploadId;
    /**
     * Part numbers and ETags of uploaded parts, in upload order, passed as-is to
     * completeMultipartUpload.
     */
    private List<PartETag> eTags;

    /**
     * Wraps byteBuffer, so bytes written here are what uploadPart and putObject later flip and
     * read.
     */
    private OutputStream blockOutputStream;

    // 当前分块Id
    private int blockId = 0;

    private ByteBuffer byteBuffer;

    private boolean closed = false;

    // 当前分块的字节个数
    private int blockWritten = 0;

    public CosFileOutputStream(COSClient cosClient, String bucket, String key) {
        this.cosClient = cosClient;
        this.bucket = bucket;
        this.key = key;
    }

    @Override
    public void write(int b) throws IOException {
        // Writing after close or abort is rejected because the buffer and client have been
        // released.
        if (closed) {
            throw new IOException("writer has been closed");
        }

        if (blockOutputStream == null) {
            initBlock();
        }

        byte[] singleBytes = new byte[1];
        singleBytes[0] = (byte) b;
        blockOutputStream.write(singleBytes, 0, 1);
        blockWritten += 1;

        // A full block is uploaded at once, so the 5 MiB buffer never overflows.
        if (blockWritten >= BLOCK_SIZE) {
            uploadPart();
            blockWritten = 0;
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("block stream has been closed");
        }

        if (blockOutputStream == null) {
            initBlock();
        }

        // Splits the input at block borders; for example with 4 MiB buffered and len 3 MiB, 1 MiB
        // fills the block and is uploaded, then the remaining 2 MiB starts the next block.
        while (len > 0) {
            long writeBytes = 0;
            if (blockWritten + len > BLOCK_SIZE) {
                writeBytes = BLOCK_SIZE - blockWritten;
            } else {
                writeBytes = len;
            }

            // The cast cannot lose data since writeBytes is at most len.
            blockOutputStream.write(b, off, (int) writeBytes);
            blockWritten += writeBytes;

            if (blockWritten >= BLOCK_SIZE) {
                uploadPart();
                blockWritten = 0;
            }

            len -= writeBytes;
            off += writeBytes;
        }
    }

    @Override
    public void flush() throws IOException {
        // Creates the buffer if nothing was written yet; the flush itself sends nothing to COS.
        if (blockOutputStream == null) {
            initBlock();
        }

        blockOutputStream.flush();
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }

        // Lets closing an unwritten stream still upload an empty object through putObject.
        if (blockOutputStream == null) {
            initBlock();
        }

        try {
            blockOutputStream.flush();
            blockOutputStream.close();

            // blockId counts parts already uploaded, so zero means all data is still in the
            // buffer, at most one block.
            if (blockId == 0) {
                // 文件小于一个分块时使用putObject方式上传
                putObject();
            } else {
                // 最后一个分块
                uploadPart();
                // Completion needs the uploadId and the part ETags collected by every uploadPart
                // call.
                CompleteMultipartUploadRequest request = new CompleteMultipartUploadRequest(bucket, key, uploadId, eTags);
                cosClient.completeMultipartUpload(request);
            }
        } catch (IOException | RuntimeException e) {
            // A started multipart upload is cancelled, so that its parts do not stay on the server.
            if (uploadId != null) {
                cosClient.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, key, uploadId));
            }
            throw e;
        } finally {
            // Runs even when the upload fails, so a second close returns at once instead of
            // uploading again.
            closed = true;
            byteBuffer.clear();
            blockWritten = 0;
            byteBuffer = null;
            cosClient = null;
        }
    }

    public void abort() throws IOException {
        if (closed) {
            return;
        }

        try {
            // The stream may be null when nothing was written, since blocks are only created
            // lazily.
            if (blockOutputStream != null) {
                blockOutputStream.flush();
                blockOutputStream.close();
            }

            // Without an uploadId no part reached COS, so there is nothing on the server to
            // cancel.
            if (uploadId != null) {
                cosClient.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, key, uploadId));
            }
        } finally {
            closed = true;
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            cosClient = null;
            byteBuffer = null;
            blockOutputStream = null;
        }
    }

    private void initBlock() {
        byteBuffer = ByteBuffer.allocate(BLOCK_SIZE);
        blockOutputStream = new ByteBufferOutputStream(byteBuffer);
    }

    /**
     * The first call starts the multipart upload and creates the ETag list, so small files never
     * start one.
     */
    private void uploadPart() {
        // 首次上传分块时初始化分块上传
        if (uploadId == null) {
            InitiateMultipartUploadResult result =
                    cosClient.initiateMultipartUpload(new InitiateMultipartUploadRequest(bucket, key));
            uploadId = result.getUploadId();
            eTags = new ArrayList<>();
        }

        // Part numbers start at 1 and rise by one per uploaded block.
        ++blockId;
        UploadPartRequest uploadPartRequest = new UploadPartRequest();
        uploadPartRequest.setBucketName(bucket);
        uploadPartRequest.setKey(key);
        uploadPartRequest.setUploadId(uploadId);
        uploadPartRequest.setPartNumber(blockId);
        // Flipping sets the limit to the bytes written, so the part size and stream cover only
        // this block's data.
        byteBuffer.flip();
        uploadPartRequest.setPartSize(byteBuffer.remaining());
        uploadPartRequest.setInputStream(new ByteBufferInputStream(byteBuffer));
        UploadPartResult uploadPartResult = cosClient.uploadPart(uploadPartRequest);
        eTags.add(new PartETag(uploadPartResult.getPartNumber(), uploadPartResult.getETag()));
        // Clearing resets position and limit so the next block overwrites the buffer from the
        // start.
        byteBuffer.clear();
    }

    private void putObject() {
        // Same flip as for a part, so only the written bytes are sent.
        byteBuffer.flip();
        PutObjectRequest request =
                new PutObjectRequest(bucket, key, new ByteBufferInputStream(byteBuffer), new ObjectMetadata());
        cosClient.putObject(request);
    }
}
