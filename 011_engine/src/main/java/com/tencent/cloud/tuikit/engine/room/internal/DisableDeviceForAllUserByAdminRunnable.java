/*
 * Defers an admin request that switches one media device for every user: create captures a boolean
 * flag, the TUIRoomDefine.MediaDevice and a callback, and run forwards them with the engine to a
 * static method of TUIRoomEngineImpl.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class DisableDeviceForAllUserByAdminRunnable implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;
    /**
     * Passed through unchanged; this class gives the flag no meaning of its own.
     */
    private final boolean isDisable;
    private final TUIRoomDefine.MediaDevice device;

    private DisableDeviceForAllUserByAdminRunnable(TUIRoomEngineImpl engine, boolean isDisable, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.isDisable = isDisable;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$disableDeviceForAllUserByAdmin$43(this.engine, this.isDisable, this.device, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean isDisable, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback) {
        return new DisableDeviceForAllUserByAdminRunnable(engine, isDisable, device, callback);
    }
}
