package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine, a seat mode and an action callback for a later call to the static
 * TUIRoomEngineImpl._lambda$updateRoomSeatModeByAdmin$18.
 */
final class UpdateRoomSeatModeByAdminTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.SeatMode seatMode;
    private final TUIRoomDefine.ActionCallback callback;

    private UpdateRoomSeatModeByAdminTask(TUIRoomEngineImpl engine, TUIRoomDefine.SeatMode seatMode, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.seatMode = seatMode;
        this.callback = callback;
    }

    public final void run() {
        // The seat mode enum is fixed at create time. Each run passes that same value together
        // with the same callback instance.
        TUIRoomEngineImpl._lambda$updateRoomSeatModeByAdmin$18(this.engine, this.seatMode, this.callback);
    }

    /**
     * As in the other tasks here, the private constructor makes this factory the only way to build
     * the task outside the class.
     */
    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.SeatMode seatMode, TUIRoomDefine.ActionCallback callback) {
        return new UpdateRoomSeatModeByAdminTask(engine, seatMode, callback);
    }
}
