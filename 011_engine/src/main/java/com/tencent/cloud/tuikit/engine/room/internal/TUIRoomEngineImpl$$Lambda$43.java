package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Defers getUserInfo for one user, returning the result through the captured callback.
 */
final class TUIRoomEngineImpl$$Lambda$43 implements Runnable {
    private final TUIRoomDefine.GetUserInfoCallback callback;
    private final TUIRoomEngineImpl engine;
    private final String userId;

    private TUIRoomEngineImpl$$Lambda$43(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // userId is forwarded unchecked; empty or null values reach the helper as given.
        TUIRoomEngineImpl._lambda$getUserInfo$36(this.engine, this.userId, this.callback);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        return new TUIRoomEngineImpl$$Lambda$43(engine, userId, callback);
    }
}
