package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Defers createRoom, holding the room description and the caller's callback until run.
 */
final class TUIRoomEngineImpl$$Lambda$4 implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.RoomInfo roomInfo;

    private TUIRoomEngineImpl$$Lambda$4(TUIRoomEngineImpl engine, TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.roomInfo = roomInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        // roomInfo is the same object the caller passed, not a copy made here, so changes to it
        // before run are seen by the helper.
        TUIRoomEngineImpl._lambda$createRoom$3(this.engine, this.roomInfo, this.callback);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback) {
        return new TUIRoomEngineImpl$$Lambda$4(engine, roomInfo, callback);
    }
}
