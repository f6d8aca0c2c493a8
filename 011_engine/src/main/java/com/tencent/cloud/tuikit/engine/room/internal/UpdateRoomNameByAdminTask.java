/*
 * Wraps an admin room-rename request as a Runnable. The create factory captures the engine, the
 * new name and an ActionCallback, and run hands all three to
 * TUIRoomEngineImpl._lambda$updateRoomNameByAdmin$11.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UpdateRoomNameByAdminTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String name;
    private final TUIRoomDefine.ActionCallback callback;

    private UpdateRoomNameByAdminTask(TUIRoomEngineImpl engine, String name, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The name goes through without any null or empty check, and the callback is not invoked
        // here.
        TUIRoomEngineImpl._lambda$updateRoomNameByAdmin$11(engine, name, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String name, TUIRoomDefine.ActionCallback callback) {
        return new UpdateRoomNameByAdminTask(engine, name, callback);
    }
}
