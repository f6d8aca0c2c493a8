/*
 * Carries a user-info lookup as a Runnable: create stores the engine, user ID and
 * GetUserInfoCallback, and run forwards them to TUIRoomEngineImpl._lambda$getUserInfo$42.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetUserInfoTask implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final String                            userId;
    private final TUIRoomDefine.GetUserInfoCallback callback;

    private GetUserInfoTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // run returns nothing itself, so a result can reach the caller only through the captured
        // callback.
        TUIRoomEngineImpl._lambda$getUserInfo$42(engine, userId, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        return new GetUserInfoTask(engine, userId, callback);
    }
}
