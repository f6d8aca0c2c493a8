/*
 * Captures an engine, a boolean flag, a user id and a completion callback so that
 * TUIRoomEngineImpl.runDisableSendingMessageByAdmin can be called later from run(). Note that the
 * flag comes before the user id here and in the forwarded call, so argument order must be kept
 * when editing either side.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class DisableSendingMessageByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final boolean                           disable;
    private final String                            userId;
    private final TUIRoomDefine.ActionCallback      callback;

    private DisableSendingMessageByAdminRunnable(TUIRoomEngineImpl engine, boolean disable, String userId,
                                                 TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.disable = disable;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runDisableSendingMessageByAdmin(engine, disable, userId, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean disable, String userId,
                                  TUIRoomDefine.ActionCallback callback) {
        return new DisableSendingMessageByAdminRunnable(engine, disable, userId, callback);
    }
}
