/*
 * Captures only the engine and a callback, and run calls TUIRoomEngineImpl._lambda$leaveSeat$48
 * with them, so no seat index is carried.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class LeaveSeatRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.ActionCallback callback;

    private LeaveSeatRunnable(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$leaveSeat$48(engine, callback);
    }

    /**
     * Each call returns a new instance bound to the given engine.
     */
    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        return new LeaveSeatRunnable(engine, callback);
    }
}
