/*
 * Prepares execution logs to fit 65535 UTF-8 bytes and restores them: the gzip-plus-Base64 form is
 * kept only when it fits, and anything still too long is cut at a character boundary.
 */
package com.tencent.cloud.task.sdk.core.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

public class ExecuteLogUtil {

    public static String compressAndEncode(String executeLog) {
        if (null == executeLog) {
            return null;
        }
        // 压缩编码后不超过65535字节时使用压缩结果
        try {
            String compressed = GzipUtil.compressBase64Encode(executeLog, StandardCharsets.UTF_8);
            if (compressed.getBytes(StandardCharsets.UTF_8).length <= 65535) {
                executeLog = compressed;
            }
        }
        catch (IOException ignored) {
        }

        // 异常信息如果还大于,则使用真实的截取前面的65535字节, 不截断字符
        byte[] bytes = executeLog.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 65535) {
            CharBuffer head = CharBuffer.allocate(65535);
            // A multi-byte character split by the byte cut is reported as malformed rather than
            // thrown, so decoding stops before it; 65535 chars of room always suffice.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, 0, 65535), head, true);
            executeLog = head.flip().toString();
        }
        return executeLog;
    }

    public static String decodeAndDecompress(String executeLog) {
        if (null == executeLog) {
            return null;
        }
        try {
            return GzipUtil.base64DecodeDecompress(executeLog, StandardCharsets.UTF_8);
        }catch (Throwable t) {
            t.printStackTrace();
        }
        // Any failure in GzipUtil is printed and the input string is returned unchanged.
        return executeLog;
    }
}
