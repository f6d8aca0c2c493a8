package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * fetchRoomInfo task with no room id. It passes only the engine and callback, unlike the variant
 * that names a room and a type.
 */
final class TUIRoomEngineImplLambda15 implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private TUIRoomEngineImplLambda15(TUIRoomEngineImpl engine, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$fetchRoomInfo$15(this.engine, this.callback);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new TUIRoomEngineImplLambda15(engine, callback);
    }
}
