/*
 * Captures the engine, a seat count and a callback so that a later run calls
 * TUIRoomEngineImpl._lambda$setMaxSeatCount$45 with them.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class SetMaxSeatCountRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final int maxSeatCount;
    private final TUIRoomDefine.ActionCallback callback;

    private SetMaxSeatCountRunnable(TUIRoomEngineImpl engine, int maxSeatCount,
            TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.maxSeatCount = maxSeatCount;
        this.callback = callback;
    }

    /**
     * maxSeatCount is not checked here, so zero or negative counts reach the engine as given.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$setMaxSeatCount$45(engine, maxSeatCount, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int maxSeatCount,
            TUIRoomDefine.ActionCallback callback) {
        return new SetMaxSeatCountRunnable(engine, maxSeatCount, callback);
    }
}
