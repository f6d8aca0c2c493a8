package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures the engine, room id and callback for the room-id-only enterRoom path. The values are
 * fixed when the factory is called, not when run executes.
 */
final class TUIRoomEngineImplLambda11 implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomId;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private TUIRoomEngineImplLambda11(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.roomId = roomId;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$enterRoom$11(this.engine, this.roomId, this.callback);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, String roomId, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new TUIRoomEngineImplLambda11(engine, roomId, callback);
    }
}
