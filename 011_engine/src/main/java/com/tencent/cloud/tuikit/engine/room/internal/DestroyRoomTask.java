/*
 * Defers destroying the room: the only state is the engine and the callback, which run hands to
 * TUIRoomEngineImpl._lambda$destroyRoom$4.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class DestroyRoomTask implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;

    private DestroyRoomTask(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$destroyRoom$4(this.engine, this.callback);
    }

    /**
     * Returns the plain Runnable type, so callers cannot reach the fields.
     */
    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        return new DestroyRoomTask(engine, callback);
    }
}
