/*
 * Defers a call to TUIRoomEngineImpl._lambda$closeRemoteDeviceByAdmin$44 by capturing the engine,
 * target user id, media device and callback in final fields. create builds the instance, and run
 * forwards all four values unchanged and in the same order.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class CloseRemoteDeviceByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final String                            userId;
    private final TUIRoomDefine.MediaDevice         device;
    private final TUIRoomDefine.ActionCallback      callback;

    private CloseRemoteDeviceByAdminRunnable(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.device = device;
        this.callback = callback;
    }

    /**
     * Nothing is checked here: a null userId or device reaches the engine as given, and each run
     * repeats the call.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$closeRemoteDeviceByAdmin$44(engine, userId, device, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId,
                                  TUIRoomDefine.MediaDevice device,
                                  TUIRoomDefine.ActionCallback callback) {
        return new CloseRemoteDeviceByAdminRunnable(engine, userId, device, callback);
    }
}
