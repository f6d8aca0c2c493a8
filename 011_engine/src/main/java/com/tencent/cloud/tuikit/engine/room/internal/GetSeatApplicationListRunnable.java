/*
 * Defers a request-list query. create captures the engine and a RequestListCallback, and run hands
 * both to TUIRoomEngineImpl._lambda$getSeatApplicationList$51.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetSeatApplicationListRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.RequestListCallback callback;

    private GetSeatApplicationListRunnable(TUIRoomEngineImpl engine,
            TUIRoomDefine.RequestListCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    /**
     * The result arrives through the callback, not as a value from run.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$getSeatApplicationList$51(engine, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine,
            TUIRoomDefine.RequestListCallback callback) {
        return new GetSeatApplicationListRunnable(engine, callback);
    }
}
