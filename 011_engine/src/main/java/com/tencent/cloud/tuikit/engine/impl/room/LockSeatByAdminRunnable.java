/*
 * Captures an engine, a seat index, a SeatLockParams object and a completion callback, then
 * forwards them in run() to TUIRoomEngineImpl.runLockSeatByAdmin so the lock step can be queued
 * and carried out later.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class LockSeatByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final int                               seatIndex;
    private final TUIRoomDefine.SeatLockParams      params;
    private final TUIRoomDefine.ActionCallback      callback;

    private LockSeatByAdminRunnable(TUIRoomEngineImpl engine, int seatIndex, TUIRoomDefine.SeatLockParams params,
                                    TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.seatIndex = seatIndex;
        // Only the reference is stored, so field changes made to params before run() executes are
        // seen by the forwarded call.
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runLockSeatByAdmin(engine, seatIndex, params, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int seatIndex, TUIRoomDefine.SeatLockParams params,
                                  TUIRoomDefine.ActionCallback callback) {
        return new LockSeatByAdminRunnable(engine, seatIndex, params, callback);
    }
}
