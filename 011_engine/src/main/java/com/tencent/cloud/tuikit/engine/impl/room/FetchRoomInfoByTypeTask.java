package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * fetchRoomInfo for a given room id and room type. The argument order in create matches
 * the target's parameter order, so changing one means changing the other too.
 */
final class FetchRoomInfoByTypeTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.RoomType roomType;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private FetchRoomInfoByTypeTask(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.roomType = roomType;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$fetchRoomInfo$16(this.engine, this.roomId, this.roomType, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new FetchRoomInfoByTypeTask(engine, roomId, roomType, callback);
    }
}
