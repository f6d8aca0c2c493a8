/*
 * Wraps an admin room-password change as a Runnable. The create factory captures the engine, the
 * new password and an ActionCallback, and run forwards them to
 * TUIRoomEngineImpl._lambda$updateRoomPasswordByAdmin$13.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UpdateRoomPasswordByAdminTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String password;
    private final TUIRoomDefine.ActionCallback callback;

    private UpdateRoomPasswordByAdminTask(TUIRoomEngineImpl engine, String password, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        // The password string is held in this task until run executes, and it is forwarded without
        // any null or empty check in this class.
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$updateRoomPasswordByAdmin$13(engine, password, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String password,
                                  TUIRoomDefine.ActionCallback callback) {
        return new UpdateRoomPasswordByAdminTask(engine, password, callback);
    }
}
