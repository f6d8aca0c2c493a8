package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Holds an engine, a room id and a room-info callback. Running it hands all three to the static
 * TUIRoomEngineImpl._lambda$enterRoom$11, in the same order as the constructor takes them.
 */
final class EnterRoomRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private EnterRoomRunnable(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.callback = callback;
    }

    /**
     * The fields are final and set once by create, so every call to run passes the same room id
     * and callback.
     */
    public final void run() {
        TUIRoomEngineImpl._lambda$enterRoom$11(this.engine, this.roomId, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new EnterRoomRunnable(engine, roomId, callback);
    }
}
