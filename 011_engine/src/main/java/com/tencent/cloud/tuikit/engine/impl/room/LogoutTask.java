/*
 * Wraps only an ActionCallback, and run passes it to the static
 * TUIRoomEngineImpl._lambda$logout$2, so this task needs no engine instance.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class LogoutTask implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;

    private LogoutTask(TUIRoomDefine.ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$logout$2(callback);
    }

    public static Runnable create(TUIRoomDefine.ActionCallback callback) {
        return new LogoutTask(callback);
    }
}
