package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * 直播混流能力
 */
public abstract class TUILiveLayoutManager {

    /**
     * 设置直播混流布局
     *
     * @param roomId     房间号
     * @param layoutInfo 直播混流布局（布局信息的 json 字符串）
     * @param callback   结果回调
     */
    public abstract void setLiveStreamLayoutInfo(String roomId, String layoutInfo, TUIRoomDefine.ActionCallback callback);

    /**
     * 添加直播混流布局变化回调
     *
     * @param observer 直播混流布局变化回调
     */
    public abstract void addObserver(Observer observer);

    /**
     * 移除直播混流布局变化回调
     *
     * @param observer 直播混流布局变化回调
     */
    public abstract void removeObserver(Observer observer);

    /**
     * 直播混流布局变化回调
     */
    public static abstract class Observer {

        /**
         * The body is empty, so the hook does nothing unless overridden. A subclass implements
         * only the notifications it needs.
         */
        public void onLiveVideoLayoutChanged(String roomId, String layoutInfo) {
        }
    }
}
