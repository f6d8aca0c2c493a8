/*
 * Defers removing one remote user from the room: create binds the user ID and callback to the
 * engine, and run forwards them to TUIRoomEngineImpl._lambda$kickRemoteUserOutOfRoom$39.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class KickRemoteUserOutOfRoomRunnable implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;
    /**
     * No null or empty check is done here; whatever string create received goes straight through.
     */
    private final String userId;

    private KickRemoteUserOutOfRoomRunnable(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$kickRemoteUserOutOfRoom$39(this.engine, this.userId, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.ActionCallback callback) {
        return new KickRemoteUserOutOfRoomRunnable(engine, userId, callback);
    }
}
