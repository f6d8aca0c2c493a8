/*
 * Carries the fullest room-entry request: room id, room type, entry options and a room-info
 * callback. On run it hands these, with the engine, to TUIRoomEngineImpl._lambda$enterRoom$7,
 * using the values fixed at creation in final fields.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class EnterRoomWithOptionsRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.RoomType type;
    private final TUIRoomDefine.EnterRoomOptions options;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private EnterRoomWithOptionsRunnable(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType type,
                                         TUIRoomDefine.EnterRoomOptions options, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.type = type;
        this.options = options;
        this.callback = callback;
    }

    /**
     * Argument order must match the static method's order: roomId, type, options, callback.
     * Because type and options are distinct types, swapping them would not compile.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$enterRoom$7(engine, roomId, type, options, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType type,
                                  TUIRoomDefine.EnterRoomOptions options, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new EnterRoomWithOptionsRunnable(engine, roomId, type, options, callback);
    }
}
