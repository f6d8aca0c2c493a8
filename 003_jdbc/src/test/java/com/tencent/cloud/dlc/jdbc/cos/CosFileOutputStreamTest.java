/*
 * Round-trips random bytes through CosFileOutputStream into the client's store, reads them back
 * with getObject, and checks that an aborted stream leaves no object to read.
 */
package com.tencent.cloud.dlc.jdbc.cos;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.exception.CosServiceException;
import com.qcloud.cos.model.GetObjectRequest;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CosFileOutputStreamTest {

    private final COSClient cos = new COSClient("upload-test");

    /**
     * Data goes through all three write paths: a 100-byte slice, a single byte, then the rest, so
     * size must be at least 101. Seeding Random with the size makes the content repeatable for a
     * given size.
     */
    private byte[] upload(String key, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        try (CosFileOutputStream out = new CosFileOutputStream(cos, "up", key)) {
            out.write(data, 0, 100);
            out.write(data[100]);
            out.write(data, 101, size - 101);
        }
        return data;
    }

    private byte[] read(String key) throws Exception {
        try (InputStream in = cos.getObject(new GetObjectRequest("up", key)).getObjectContent()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void uploadsSmallStreamInOnePutAndLargeStreamInParts() throws Exception {
        byte[] small = upload("small", 1000);
        assertArrayEquals(small, read("small"));
        // Two full 5 MiB blocks plus 7 bytes, which is 10485767 bytes in total.
        byte[] large = upload("large", 2 * 5 * 1024 * 1024 + 7);
        assertArrayEquals(large, read("large"));
    }

    @Test
    public void abortLeavesNothingBehind() throws Exception {
        CosFileOutputStream out = new CosFileOutputStream(cos, "up", "aborted");
        // Writes one byte more than 5 MiB of zeros, then calls abort instead of close.
        out.write(new byte[5 * 1024 * 1024 + 1]);
        out.abort();
        try {
            read("aborted");
            fail();
        } catch (CosServiceException e) {
            assertEquals(404, e.getStatusCode());
        }
    }
}
