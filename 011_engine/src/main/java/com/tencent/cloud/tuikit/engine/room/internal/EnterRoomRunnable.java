/*
 * Defers the plain room-entry path. create stores the engine, room id and room-info callback, and
 * run passes them to TUIRoomEngineImpl._lambda$enterRoom$5.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class EnterRoomRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private EnterRoomRunnable(TUIRoomEngineImpl engine, String roomId,
            TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.callback = callback;
    }

    /**
     * The with-type and with-options variants call $6 and $7 instead, so each class keeps its own
     * entry point.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$enterRoom$5(engine, roomId, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomId,
            TUIRoomDefine.GetRoomInfoCallback callback) {
        return new EnterRoomRunnable(engine, roomId, callback);
    }
}
