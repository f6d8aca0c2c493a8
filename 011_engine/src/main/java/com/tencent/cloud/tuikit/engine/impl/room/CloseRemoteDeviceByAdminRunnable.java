/*
 * Defers a call to TUIRoomEngineImpl.runCloseRemoteDeviceByAdmin by storing the engine, target
 * user id, media device and callback in final fields when created. run() then forwards them in
 * that same order, so each invocation makes an identical call regardless of when or where it runs.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class CloseRemoteDeviceByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final String                            userId;
    private final TUIRoomDefine.MediaDevice         device;
    private final TUIRoomDefine.ActionCallback      callback;

    private CloseRemoteDeviceByAdminRunnable(TUIRoomEngineImpl engine, String userId,
                                             TUIRoomDefine.MediaDevice device,
                                             TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void run() {
        // No check on userId or device happens here; the receiving method decides what null or
        // unknown values do.
        TUIRoomEngineImpl.runCloseRemoteDeviceByAdmin(engine, userId, device, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.MediaDevice device,
                                  TUIRoomDefine.ActionCallback callback) {
        return new CloseRemoteDeviceByAdminRunnable(engine, userId, device, callback);
    }
}
