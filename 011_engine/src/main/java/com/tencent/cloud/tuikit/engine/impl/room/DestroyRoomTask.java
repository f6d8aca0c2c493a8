package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine and an action callback and defers a call to the static
 * TUIRoomEngineImpl._lambda$destroyRoom$10, which then runs on whatever thread executes this task.
 */
final class DestroyRoomTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.ActionCallback callback;

    private DestroyRoomTask(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$destroyRoom$10(this.engine, this.callback);
    }

    /**
     * Nothing is checked here: a null engine or callback is stored as is and reaches the target
     * only when run is called.
     */
    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        return new DestroyRoomTask(engine, callback);
    }
}
