package com.tencent.cloud.task.sdk.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip and Base64 for text sent on the wire.
 */
public class GzipUtil {

    public static String compressBase64Encode(String text, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(charset));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Fails with IOException (or IllegalArgumentException for bad Base64) on text that is not
     * gzip and Base64.
     */
    public static String base64DecodeDecompress(String text, Charset charset) throws IOException {
        byte[] compressed = Base64.getDecoder().decode(text);
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            return new String(gzip.readAllBytes(), charset);
        }
    }
}
