/*
 * Holds the settings a task client needs to reach the task server and run work: server host and
 * port, worker pool type and size, the factory that builds executable tasks, the fault handling
 * type, and free-form user attributes. It extends ClientToken, and mustCheck validates the host
 * and port here before running the token's own checks. Fields that are never set keep their
 * defaults: a LIMITED pool of 100 worker threads, FAILTIME fault handling and an empty attribute
 * map.
 */
package com.tencent.cloud.task.sdk.client.config;

import com.tencent.cloud.task.sdk.common.consts.FaultType;
import com.tencent.cloud.task.sdk.core.consts.ThreadPoolType;
import com.tencent.cloud.task.sdk.common.protocol.message.ClientToken;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTaskFactory;

import java.util.HashMap;
import java.util.Map;

public class ClientConfig extends ClientToken {

    /**
     * tct 服务端ip
     */
    private String serverIp;

    /**
     * tct 服务端端口
     */
    private int serverPort;

    /**
     * 线程池类型
     */
    private ThreadPoolType poolType = ThreadPoolType.LIMITED;

    /**
     * 可处理任务的线程数
     */
    private int taskWorkerThread = 100;

    /**
     * 可执行任务生成工厂
     */
    private ExecutableTaskFactory factory;

    /**
     * 容灾类型
     */
    private FaultType faultType = FaultType.FAILTIME;

    /**
     * 用户自定义属性
     */
    private Map<String, Object> attributes = new HashMap<>();

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public ThreadPoolType getPoolType() {
        return poolType;
    }

    public void setPoolType(ThreadPoolType poolType) {
        this.poolType = poolType;
    }

    public int getTaskWorkerThread() {
        return taskWorkerThread;
    }

    public void setTaskWorkerThread(int taskWorkerThread) {
        this.taskWorkerThread = taskWorkerThread;
    }

    public ExecutableTaskFactory getFactory() {
        return factory;
    }

    public void setFactory(ExecutableTaskFactory factory) {
        this.factory = factory;
    }

    public FaultType getFaultType() {
        return faultType;
    }

    public void setFaultType(FaultType faultType) {
        this.faultType = faultType;
    }

    /**
     * Returns the live map, so changes made by callers show up in this config.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * A null map here makes later addAttribute calls throw NullPointerException.
     */
    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public void addAttribute(String key, Object value) {
        this.attributes.put(key, value);
    }

    /**
     * A host that is null or only whitespace is rejected, and the port must lie in 1..65535, so 0
     * or 70000 throws IllegalArgumentException; the inherited checks run only after both of these
     * pass.
     */
    @Override
    public void mustCheck() {
        if (serverIp == null || serverIp.trim().length() == 0) {
            throw new IllegalArgumentException("unavailable tct server host");
        }
        if (serverPort <= 0 || serverPort > 65535) {
            throw new IllegalArgumentException("unavailable tct server port");
        }
        super.mustCheck();
    }
}
