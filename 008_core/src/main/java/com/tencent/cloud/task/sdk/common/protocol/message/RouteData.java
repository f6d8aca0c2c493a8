package com.tencent.cloud.task.sdk.common.protocol.message;

import java.util.List;

/**
 * The clients a routed message is for, and the message itself as the bytes of a whole frame.
 */
public class RouteData {

    private List<String> clientIds;

    private byte[] data;

    public List<String> getClientIds() {
        return clientIds;
    }

    public void setClientIds(List<String> clientIds) {
        this.clientIds = clientIds;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
