package com.tencent.cloud.task.sdk.common;

import com.tencent.cloud.task.sdk.common.consts.Constants;
import com.tencent.cloud.task.sdk.common.consts.FaultType;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one node (the remote server address, the client identity and the thread counts)
 * plus a bag of named attributes that the transport and the client read.
 */
public class NodeURL {

    private String ip;

    private int port;

    private String token;

    private String deviceId;

    private String groupId;

    /**
     * Serialization id of the message bodies; null means the default id 1.
     */
    private Byte serializationId;

    private int dispatchThreads = Constants.DEFAULT_IO_THREADS;

    private int nioLoopThreads = Constants.DEFAULT_IO_THREADS;

    private Map<String, Object> attributes = new HashMap<>();

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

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

    public Byte getSerializationId() {
        return serializationId;
    }

    /**
     * Sets the serialization id only when none is set yet.
     */
    public void setIfNullSerializationId(byte serializationId) {
        if (this.serializationId == null) {
            this.serializationId = serializationId;
        }
    }

    public int getDispatchThreads() {
        return dispatchThreads;
    }

    public void setDispatchThreads(int dispatchThreads) {
        this.dispatchThreads = dispatchThreads;
    }

    public int getNioLoopThreads() {
        return nioLoopThreads;
    }

    public void setNioLoopThreads(int nioLoopThreads) {
        this.nioLoopThreads = nioLoopThreads;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String key) {
        return (T) attributes.get(key);
    }

    /**
     * Returns the default when the attribute is missing.
     */
    public <T> T getAttribute(String key, T defaultValue) {
        T value = getAttribute(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The fault type is kept as the attribute "task.fault.type", where the client stores it.
     */
    public FaultType getFaultType() {
        return getAttribute("task.fault.type");
    }

    @Override
    public String toString() {
        return "NodeURL(" + ip + ":" + port + ", groupId=" + groupId + ", deviceId=" + deviceId + ")";
    }
}
