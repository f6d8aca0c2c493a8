/*
 * Stores an engine, a boolean flag, a media device and a completion callback, and forwards them in
 * run() to TUIRoomEngineImpl.runDisableDeviceForAllUserByAdmin. Because every field is final, the
 * flag value fixed at create() time is the one used even if run() executes much later.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class DisableDeviceForAllUserByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final boolean                           disable;
    private final TUIRoomDefine.MediaDevice         device;
    private final TUIRoomDefine.ActionCallback      callback;

    private DisableDeviceForAllUserByAdminRunnable(TUIRoomEngineImpl engine, boolean disable,
                                                   TUIRoomDefine.MediaDevice device,
                                                   TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        // Both true and false are forwarded alike; this class attaches no meaning to the flag, the
        // receiving method does.
        this.disable = disable;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runDisableDeviceForAllUserByAdmin(engine, disable, device, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean disable, TUIRoomDefine.MediaDevice device,
                                  TUIRoomDefine.ActionCallback callback) {
        return new DisableDeviceForAllUserByAdminRunnable(engine, disable, device, callback);
    }
}
