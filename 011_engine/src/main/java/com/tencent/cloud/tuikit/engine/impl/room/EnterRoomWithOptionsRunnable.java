package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Defers the fullest enter-room call by capturing an engine, room id, room type, options object
 * and room-info callback. It passes them unchanged to the static
 * TUIRoomEngineImpl._lambda$enterRoom$13. Callers go through create, because the constructor is
 * private.
 */
final class EnterRoomWithOptionsRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.RoomType roomType;
    /**
     * Only the reference is stored. Any change made to this options object after create and before
     * run is what the target receives.
     */
    private final TUIRoomDefine.EnterRoomOptions options;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private EnterRoomWithOptionsRunnable(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.EnterRoomOptions options, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.roomType = roomType;
        this.options = options;
        this.callback = callback;
    }

    public final void run() {
        // The arguments follow the target's parameter order of engine, room id, room type, options
        // and callback. Reordering either side without the other would swap same-typed values
        // without a compile error.
        TUIRoomEngineImpl._lambda$enterRoom$13(this.engine, this.roomId, this.roomType, this.options, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.EnterRoomOptions options, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new EnterRoomWithOptionsRunnable(engine, roomId, roomType, options, callback);
    }
}
