/*
 * Pairs an engine with a GetSeatListCallback and, when run() executes, hands both to
 * TUIRoomEngineImpl.runGetSeatList, so the seat list query can be queued and performed later on
 * another thread.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetSeatListRunnable implements Runnable {
    private final TUIRoomEngineImpl                     engine;
    private final TUIRoomDefine.GetSeatListCallback     callback;

    private GetSeatListRunnable(TUIRoomEngineImpl engine, TUIRoomDefine.GetSeatListCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runGetSeatList(engine, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.GetSeatListCallback callback) {
        return new GetSeatListRunnable(engine, callback);
    }
}
