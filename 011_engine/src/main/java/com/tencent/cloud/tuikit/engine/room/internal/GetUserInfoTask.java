/*
 * Defers a lookup of one user's info: create captures the engine, user ID and a
 * GetUserInfoCallback, and run forwards them to a static TUIRoomEngineImpl method.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetUserInfoTask implements Runnable {
    /**
     * Unlike the ActionCallback tasks, this holds a GetUserInfoCallback, which the static method
     * receives as is.
     */
    private final TUIRoomDefine.GetUserInfoCallback callback;
    private final TUIRoomEngineImpl engine;
    private final String userId;

    private GetUserInfoTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$getUserInfo$36(this.engine, this.userId, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        return new GetUserInfoTask(engine, userId, callback);
    }
}
