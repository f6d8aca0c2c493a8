package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request: the credentials, the service host, the timeouts, and the
 * parameters of the called interface. For a flash recognition the interface parameters are the
 * query parameters plus the audio under "PATH" (a file path) or "DATA" (a byte array); for a V3
 * request they are the fields of the JSON body, and action and version name the call.
 */
public class QCloudCommonParams {

    /** Host of the speech recognition service. */
    public static final String DEFAULT_HOST = "asr.cloud.tencent.com";

    private final Map<String, Object> interfaceParams = new LinkedHashMap<String, Object>();
    // Fixed once, so that every read of the V3 headers and the signature see the same time.
    private final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    private String host = DEFAULT_HOST;
    private String secretId;
    private String token;
    private String action;
    private String version;
    private int connectTimeout = 30000;
    private int readTimeout = 60000;

    /**
     * Sets one parameter of the called interface.
     */
    public void setInterfaceParam(String key, Object value) {
        interfaceParams.put(key, value);
    }

    /**
     * @return a fresh mutable copy of the interface parameters, in the order they were set
     */
    public Map thisInterfaceParams() {
        return new LinkedHashMap<String, Object>(interfaceParams);
    }

    /**
     * @return the common V3 headers, all values strings; the token only when set
     */
    public Map commonParamsForV3Authentication() {
        Map<String, String> common = new LinkedHashMap<String, String>();
        common.put("X-TC-Action", action);
        common.put("X-TC-Version", version);
        common.put("X-TC-Timestamp", timestamp);
        if (token != null) {
            common.put("X-TC-Token", token);
        }
        return common;
    }

    public String getHost() {
        return host;
    }

    /**
     * @param host host name, optionally followed by ":port"
     */
    public void setHost(String host) {
        this.host = host;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    /**
     * @return the temporary credential's token, or null for a permanent key
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the connect timeout in milliseconds
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * @return the read timeout in milliseconds
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
