/*
 * Wraps an admin seat-mode change as a Runnable. The create factory captures the engine, a
 * SeatMode and an ActionCallback, and run forwards them to
 * TUIRoomEngineImpl._lambda$updateRoomSeatModeByAdmin$12.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UpdateRoomSeatModeByAdminTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.SeatMode mode;
    private final TUIRoomDefine.ActionCallback callback;

    private UpdateRoomSeatModeByAdminTask(TUIRoomEngineImpl engine, TUIRoomDefine.SeatMode mode, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The mode is fixed at creation, and any success or failure report to the callback comes
        // from the static method, not from this class.
        TUIRoomEngineImpl._lambda$updateRoomSeatModeByAdmin$12(engine, mode, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.SeatMode mode, TUIRoomDefine.ActionCallback callback) {
        return new UpdateRoomSeatModeByAdminTask(engine, mode, callback);
    }
}
