/*
 * Wraps an engine and a RequestListCallback so the call to
 * TUIRoomEngineImpl.runGetSeatApplicationList happens only when run() is invoked. No other input
 * is captured, so the result reaches the caller only through that callback.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetSeatApplicationListRunnable implements Runnable {
    private final TUIRoomEngineImpl                     engine;
    private final TUIRoomDefine.RequestListCallback     callback;

    private GetSeatApplicationListRunnable(TUIRoomEngineImpl engine, TUIRoomDefine.RequestListCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runGetSeatApplicationList(engine, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.RequestListCallback callback) {
        return new GetSeatApplicationListRunnable(engine, callback);
    }
}
