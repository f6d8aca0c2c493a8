package com.tencent.cloud.qcloudasrsdk.filerecognize.network.utils;

import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudCommonParams;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body and signature of a V3 request. The signature is an HMAC-SHA256 chain over a canonical
 * request: POST to "/", no query, the headers given, and the SHA-256 of the JSON body.
 */
public class QCloudSignUtil {

    private static final String ALGORITHM = "TC3-HMAC-SHA256";
    private static final String SERVICE = "asr";
    private static final String SCOPE_END = "tc3_request";

    private QCloudSignUtil() {

    }

    /**
     * @return the map as a JSON object
     */
    public static String jsonString(Map map) {
        return new JSONObject(map).toString();
    }

    /**
     * @param headers   the headers to sign (name to value), without the common V3 headers
     * @param params    the request; its interface parameters form the body and its
     *                  X-TC-Timestamp the time
     * @param secretKey the secret key that goes with params' secret id
     * @return the Authorization header value
     */
    public static String sign(TreeMap<String, String> headers, QCloudCommonParams params, String secretKey) {
        String timestamp = (String) params.commonParamsForV3Authentication().get("X-TC-Timestamp");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = dateFormat.format(new Date(Long.parseLong(timestamp) * 1000));

        TreeMap<String, String> canonical = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            canonical.put(entry.getKey().toLowerCase(Locale.US), entry.getValue().trim().toLowerCase(Locale.US));
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        StringBuilder signedHeaders = new StringBuilder();
        for (Map.Entry<String, String> entry : canonical.entrySet()) {
            canonicalHeaders.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
            if (signedHeaders.length() > 0) {
                signedHeaders.append(';');
            }
            signedHeaders.append(entry.getKey());
        }
        String body = jsonString(params.thisInterfaceParams());
        String canonicalRequest = "POST\n/\n\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + sha256Hex(body);

        String scope = date + "/" + SERVICE + "/" + SCOPE_END;
        String stringToSign = ALGORITHM + "\n" + timestamp + "\n" + scope + "\n" + sha256Hex(canonicalRequest);

        byte[] key = hmacSha256(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        key = hmacSha256(key, SERVICE);
        key = hmacSha256(key, SCOPE_END);
        String signature = hex(hmacSha256(key, stringToSign));

        return ALGORITHM + " Credential=" + params.getSecretId() + "/" + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
    }

    private static byte[] hmacSha256(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 signing failed", e);
        }
    }

    private static String sha256Hex(String data) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 failed", e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
