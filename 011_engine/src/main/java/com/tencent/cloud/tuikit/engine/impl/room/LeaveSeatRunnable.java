/*
 * Wraps an engine and a completion callback so that TUIRoomEngineImpl.runLeaveSeat is called only
 * when run() is invoked, on whichever thread invokes it; no seat index is captured, unlike the
 * move and kick variants.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class LeaveSeatRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final TUIRoomDefine.ActionCallback      callback;

    private LeaveSeatRunnable(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runLeaveSeat(engine, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        return new LeaveSeatRunnable(engine, callback);
    }
}
