/*
 * Stores an engine, the id of a user and a completion callback so that
 * TUIRoomEngineImpl.runKickRemoteUserOutOfRoom can be invoked later from run(). The values are
 * final, so the target user cannot be changed after creation.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class KickRemoteUserOutOfRoomRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final String                            userId;
    private final TUIRoomDefine.ActionCallback      callback;

    private KickRemoteUserOutOfRoomRunnable(TUIRoomEngineImpl engine, String userId,
                                            TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runKickRemoteUserOutOfRoom(engine, userId, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.ActionCallback callback) {
        return new KickRemoteUserOutOfRoomRunnable(engine, userId, callback);
    }
}
