/*
 * Holds an engine, a boolean flag and a completion callback, then on run() forwards them to
 * TUIRoomEngineImpl.runDisableSendingMessageForAllUser. No user id is captured, unlike the
 * per-user variant, so the forwarded call receives only the flag and callback besides the engine.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class DisableSendingMessageForAllUserRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final boolean                           disable;
    private final TUIRoomDefine.ActionCallback      callback;

    private DisableSendingMessageForAllUserRunnable(TUIRoomEngineImpl engine, boolean disable,
                                                    TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.disable = disable;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runDisableSendingMessageForAllUser(engine, disable, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean disable, TUIRoomDefine.ActionCallback callback) {
        return new DisableSendingMessageForAllUserRunnable(engine, disable, callback);
    }
}
