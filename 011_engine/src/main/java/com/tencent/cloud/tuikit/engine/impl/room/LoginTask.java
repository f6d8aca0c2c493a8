package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Defers a call to the static TUIRoomEngineImpl._lambda$login$1 with an app id, user id, user
 * signature and action callback.
 */
final class LoginTask implements Runnable {
    /**
     * No TUIRoomEngineImpl is captured: the target gets only these four values, so the task does
     * not depend on any engine instance.
     */
    private final int sdkAppId;
    private final String userId;
    private final String userSig;
    private final TUIRoomDefine.ActionCallback callback;

    private LoginTask(int sdkAppId, String userId, String userSig, TUIRoomDefine.ActionCallback callback) {
        this.sdkAppId = sdkAppId;
        this.userId = userId;
        this.userSig = userSig;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$login$1(this.sdkAppId, this.userId, this.userSig, this.callback);
    }

    /**
     * The int is copied by value. The strings and callback are passed on unchecked, so empty or
     * null values surface only when run executes.
     */
    public static Runnable create(int sdkAppId, String userId, String userSig, TUIRoomDefine.ActionCallback callback) {
        return new LoginTask(sdkAppId, userId, userSig, callback);
    }
}
