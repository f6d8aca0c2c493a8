/*
 * Wraps a deferred call to TUIRoomEngineImpl._lambda$disableSendingMessageByAdmin$52 for one user.
 * create captures the engine, the disable flag, the user id and the callback, and run forwards
 * them in that order.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class DisableSendingMessageByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean disable;
    private final String userId;
    private final TUIRoomDefine.ActionCallback callback;

    private DisableSendingMessageByAdminRunnable(TUIRoomEngineImpl engine, boolean disable,
            String userId, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.disable = disable;
        this.userId = userId;
        this.callback = callback;
    }

    /**
     * The flag is passed through as captured, so a false value goes to the same method rather than
     * to a separate one.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$disableSendingMessageByAdmin$52(engine, disable, userId, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean disable, String userId,
            TUIRoomDefine.ActionCallback callback) {
        return new DisableSendingMessageByAdminRunnable(engine, disable, userId, callback);
    }
}
