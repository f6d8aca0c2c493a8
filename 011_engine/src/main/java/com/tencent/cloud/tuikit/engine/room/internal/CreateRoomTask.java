/*
 * Wraps a room-creation request, made of the RoomInfo and the callback to report to, as a Runnable
 * that does nothing until its run method is called.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class CreateRoomTask implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.RoomInfo roomInfo;

    private CreateRoomTask(TUIRoomEngineImpl engine, TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.roomInfo = roomInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The target is static, so the engine instance travels as its first argument.
        TUIRoomEngineImpl._lambda$createRoom$3(this.engine, this.roomInfo, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback) {
        return new CreateRoomTask(engine, roomInfo, callback);
    }
}
