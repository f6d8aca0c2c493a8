/*
 * Packs a seat index, a SeatLockParams object and a callback with the engine, so that
 * TUIRoomEngineImpl._lambda$lockSeatByAdmin$47 runs when the Runnable does. create is the only
 * path to the constructor.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class LockSeatByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl             engine;
    private final int                           seatIndex;
    private final TUIRoomDefine.SeatLockParams  params;
    private final TUIRoomDefine.ActionCallback  callback;

    private LockSeatByAdminRunnable(TUIRoomEngineImpl engine, int seatIndex, TUIRoomDefine.SeatLockParams params,
                                    TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.seatIndex = seatIndex;
        this.params = params;
        this.callback = callback;
    }

    /**
     * The params reference is stored rather than copied, so any change made to that object before
     * run executes is what the engine receives.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$lockSeatByAdmin$47(engine, seatIndex, params, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int seatIndex, TUIRoomDefine.SeatLockParams params,
                                  TUIRoomDefine.ActionCallback callback) {
        return new LockSeatByAdminRunnable(engine, seatIndex, params, callback);
    }
}
