package com.tencent.cloud.task.sdk.core.remoting.spi;

/**
 * DefaultConnectWatchDog shuts its executor down in close, so open after close is unsupported.
 */
public interface ConnectWatchDog {

    /**
     * 开启看门狗开关
     * <p>
     *     打开则会周期性检测连接的状态并自动尝试重连
     * </p>
     */
    void open();

    /**
     * 关闭看门狗
     */
    void close();
}
