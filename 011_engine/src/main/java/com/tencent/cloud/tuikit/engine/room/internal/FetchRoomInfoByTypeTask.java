/*
 * Wraps a room-info lookup for a specific room as a Runnable. The create factory records the
 * engine, room id, room type and result callback, and run hands all four to
 * TUIRoomEngineImpl._lambda$fetchRoomInfo$10 in that order.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class FetchRoomInfoByTypeTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.RoomType type;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private FetchRoomInfoByTypeTask(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType type, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The callback passes through untouched and nothing here invokes it, so any result or
        // error reaches it only through the static method.
        TUIRoomEngineImpl._lambda$fetchRoomInfo$10(engine, roomId, type, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType type, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new FetchRoomInfoByTypeTask(engine, roomId, type, callback);
    }
}
