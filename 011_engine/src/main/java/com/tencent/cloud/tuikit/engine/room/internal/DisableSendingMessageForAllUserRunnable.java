/*
 * Captures the engine, a disable flag and a callback so that a later run calls
 * TUIRoomEngineImpl._lambda$disableSendingMessageForAllUser$53. Unlike the per-user variant, it
 * carries no user id.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class DisableSendingMessageForAllUserRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean disable;
    private final TUIRoomDefine.ActionCallback callback;

    private DisableSendingMessageForAllUserRunnable(TUIRoomEngineImpl engine,
            boolean disable, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.disable = disable;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$disableSendingMessageForAllUser$53(engine, disable, callback);
    }

    /**
     * Sole factory for this class; the returned Runnable holds its values in final fields.
     */
    public static Runnable create(TUIRoomEngineImpl engine, boolean disable, TUIRoomDefine.ActionCallback callback) {
        return new DisableSendingMessageForAllUserRunnable(engine, disable, callback);
    }
}
