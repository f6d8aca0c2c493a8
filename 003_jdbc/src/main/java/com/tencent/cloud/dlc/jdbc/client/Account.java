/*
 * Holds the secret id, secret key and token a connection's service client is built with; each
 * value is set once by the constructor and only read afterwards.
 */
package com.tencent.cloud.dlc.jdbc.client;

/**
 * The credentials a connection signs its calls to the service with.
 */
public class Account {

    private final String secretId;
    private final String secretKey;
    private final String token;

    public Account(String secretId, String secretKey, String token) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }
}
