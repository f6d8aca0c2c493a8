package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Holds the exit-room request and its syncWaiting flag until the engine runs it.
 */
final class ExitRoomRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean syncWaiting;
    private final TUIRoomDefine.ActionCallback callback;

    private ExitRoomRunnable(TUIRoomEngineImpl engine, boolean syncWaiting,
            TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.syncWaiting = syncWaiting;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The syncWaiting flag is forwarded as given; its effect is decided by the engine.
        TUIRoomEngineImpl._lambda$exitRoom$8(engine, syncWaiting, callback);
    }

    /**
     * Returns a new runnable per call.
     */
    public static Runnable create(TUIRoomEngineImpl engine, boolean syncWaiting,
            TUIRoomDefine.ActionCallback callback) {
        return new ExitRoomRunnable(engine, syncWaiting, callback);
    }
}
