/*
 * Captures the engine and a GetSeatListCallback so that run can call
 * TUIRoomEngineImpl._lambda$getSeatList$46 later, with the seat list delivered through that
 * callback.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetSeatListRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.GetSeatListCallback callback;

    private GetSeatListRunnable(TUIRoomEngineImpl engine, TUIRoomDefine.GetSeatListCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    /**
     * run takes no arguments and returns nothing; all of its input comes from the two captured
     * fields.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$getSeatList$46(engine, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.GetSeatListCallback callback) {
        return new GetSeatListRunnable(engine, callback);
    }
}
