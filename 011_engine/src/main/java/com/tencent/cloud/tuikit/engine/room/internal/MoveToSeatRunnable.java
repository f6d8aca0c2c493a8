/*
 * Stores the engine, a target seat index and a callback, then on run forwards them to
 * TUIRoomEngineImpl._lambda$moveToSeat$49.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class MoveToSeatRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final int seatIndex;
    private final TUIRoomDefine.ActionCallback callback;

    private MoveToSeatRunnable(TUIRoomEngineImpl engine, int seatIndex,
            TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.seatIndex = seatIndex;
        this.callback = callback;
    }

    /**
     * seatIndex is not range-checked here, so negative or out-of-range values are passed on as
     * given.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$moveToSeat$49(engine, seatIndex, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int seatIndex,
            TUIRoomDefine.ActionCallback callback) {
        return new MoveToSeatRunnable(engine, seatIndex, callback);
    }
}
