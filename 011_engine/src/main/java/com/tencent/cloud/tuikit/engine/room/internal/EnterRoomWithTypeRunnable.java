/*
 * Holds a room id, a room type and a room-info callback for a deferred call to
 * TUIRoomEngineImpl._lambda$enterRoom$6. It sits between the plain and the with-options room-entry
 * variants.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class EnterRoomWithTypeRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.RoomType type;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private EnterRoomWithTypeRunnable(TUIRoomEngineImpl engine, String roomId,
            TUIRoomDefine.RoomType type, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.type = type;
        this.callback = callback;
    }

    /**
     * No options object is captured, so the engine receives only the id and the type.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$enterRoom$6(engine, roomId, type, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomId,
            TUIRoomDefine.RoomType type, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new EnterRoomWithTypeRunnable(engine, roomId, type, callback);
    }
}
