package com.tencent.cloud.qcloudasrsdk.filerecognize.network.utils.auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs on the device with a secret key held by the app: the signature is the Base64 of the
 * HMAC-SHA1 of the source under the secret key.
 */
public class LocalCredentialProvider extends AbsCredentialProvider {

    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public String getAudioRecognizeSign(String source) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(source.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA1 signing failed", e);
        }
    }
}
