package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine, room id, room type and room-info callback for a later call to the static
 * TUIRoomEngineImpl._lambda$enterRoom$12. This is the variant between the id-only and the
 * options-taking enter-room tasks.
 */
final class EnterRoomWithTypeRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.RoomType roomType;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private EnterRoomWithTypeRunnable(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.roomType = roomType;
        this.callback = callback;
    }

    public final void run() {
        // The room type sits between the id and the callback here, matching the parameter order
        // that create and the constructor use.
        TUIRoomEngineImpl._lambda$enterRoom$12(this.engine, this.roomId, this.roomType, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new EnterRoomWithTypeRunnable(engine, roomId, roomType, callback);
    }
}
