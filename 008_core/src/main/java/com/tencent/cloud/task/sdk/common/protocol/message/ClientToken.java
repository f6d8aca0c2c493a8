package com.tencent.cloud.task.sdk.common.protocol.message;

/**
 * Who a client is: its group, its device id and the token it presents.
 */
public class ClientToken {

    private String token;

    private String deviceId;

    private String groupId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Group, device id and token must all be set to register.
     */
    public void mustCheck() {
        if (groupId == null || groupId.trim().length() == 0) {
            throw new IllegalArgumentException("unavailable group id");
        }
        if (deviceId == null || deviceId.trim().length() == 0) {
            throw new IllegalArgumentException("unavailable device id");
        }
        if (token == null || token.trim().length() == 0) {
            throw new IllegalArgumentException("unavailable token");
        }
    }
}
