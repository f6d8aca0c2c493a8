package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Defers a call to the static TUIRoomEngineImpl._lambda$exitRoom$14 with a captured engine,
 * boolean flag and action callback.
 */
final class ExitRoomRunnable implements Runnable {
    /**
     * The fields are declared in a different order from the constructor parameters. What run
     * passes follows the engine, syncWaiting, callback order, not the field order.
     */
    private final boolean syncWaiting;
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;

    private ExitRoomRunnable(TUIRoomEngineImpl engine, boolean syncWaiting, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.syncWaiting = syncWaiting;
        this.callback = callback;
    }

    public final void run() {
        // The boolean is passed through exactly as given to create. This class does no waiting of
        // its own.
        TUIRoomEngineImpl._lambda$exitRoom$14(this.engine, this.syncWaiting, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean syncWaiting, TUIRoomDefine.ActionCallback callback) {
        return new ExitRoomRunnable(engine, syncWaiting, callback);
    }
}
