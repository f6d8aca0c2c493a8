package com.tencent.cloud.tuikit.engine.extension;

/**
 * 设备管理（摄像头切换）
 */
public abstract class TUIRoomDeviceManager {

    /**
     * 切换前后摄像头
     *
     * @param frontCamera true：前置摄像头；false：后置摄像头
     */
    public abstract void switchCamera(boolean frontCamera);
}
