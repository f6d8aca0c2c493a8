/*
 * Captures a LoginUserInfo and an ActionCallback, with no engine, and run passes them to the
 * static TUIRoomEngineImpl._lambda$setSelfInfo$4.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class SetSelfInfoByInfoTask implements Runnable {
    private final TUIRoomDefine.LoginUserInfo  info;
    private final TUIRoomDefine.ActionCallback callback;

    private SetSelfInfoByInfoTask(TUIRoomDefine.LoginUserInfo info, TUIRoomDefine.ActionCallback callback) {
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The companion SetSelfInfoByNameTask sends separate name and avatar strings to
        // _lambda$setSelfInfo$3 instead of one info object.
        TUIRoomEngineImpl._lambda$setSelfInfo$4(info, callback);
    }

    public static Runnable create(TUIRoomDefine.LoginUserInfo info, TUIRoomDefine.ActionCallback callback) {
        return new SetSelfInfoByInfoTask(info, callback);
    }
}
