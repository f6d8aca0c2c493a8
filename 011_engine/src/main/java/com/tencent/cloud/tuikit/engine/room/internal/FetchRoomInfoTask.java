/*
 * Wraps a room-info lookup as a Runnable that captures only the engine and the result callback,
 * and forwards them to TUIRoomEngineImpl._lambda$fetchRoomInfo$9.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class FetchRoomInfoTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private FetchRoomInfoTask(TUIRoomEngineImpl engine, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Unlike FetchRoomInfoByTypeTask, no room id or type is captured here.
        TUIRoomEngineImpl._lambda$fetchRoomInfo$9(engine, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new FetchRoomInfoTask(engine, callback);
    }
}
