package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine, a password string and an action callback and passes them to the static
 * TUIRoomEngineImpl._lambda$updateRoomPasswordByAdmin$19 when run.
 */
final class UpdateRoomPasswordByAdminTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String password;
    private final TUIRoomDefine.ActionCallback callback;

    private UpdateRoomPasswordByAdminTask(TUIRoomEngineImpl engine, String password, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.password = password;
        this.callback = callback;
    }

    public final void run() {
        // The password is forwarded unchanged. This class applies no check on empty or null
        // values, so those cases reach the target as given.
        TUIRoomEngineImpl._lambda$updateRoomPasswordByAdmin$19(this.engine, this.password, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String password, TUIRoomDefine.ActionCallback callback) {
        return new UpdateRoomPasswordByAdminTask(engine, password, callback);
    }
}
