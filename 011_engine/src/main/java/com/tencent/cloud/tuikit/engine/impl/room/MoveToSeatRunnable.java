/*
 * Stores an engine, a target seat index and a completion callback, and on run() passes them to
 * TUIRoomEngineImpl.runMoveToSeat. The index is fixed at create() time and is not checked against
 * any seat count here.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class MoveToSeatRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final int                               seatIndex;
    private final TUIRoomDefine.ActionCallback      callback;

    private MoveToSeatRunnable(TUIRoomEngineImpl engine, int seatIndex, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.seatIndex = seatIndex;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runMoveToSeat(engine, seatIndex, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int seatIndex, TUIRoomDefine.ActionCallback callback) {
        return new MoveToSeatRunnable(engine, seatIndex, callback);
    }
}
