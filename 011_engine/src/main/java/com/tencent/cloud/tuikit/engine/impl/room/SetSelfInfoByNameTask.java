/*
 * Holds a name, an avatar URL string and an ActionCallback, without an engine, and run forwards
 * them to the static TUIRoomEngineImpl._lambda$setSelfInfo$3.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class SetSelfInfoByNameTask implements Runnable {
    private final String                       name;
    private final String                       avatarUrl;
    private final TUIRoomDefine.ActionCallback callback;

    private SetSelfInfoByNameTask(String name, String avatarUrl, TUIRoomDefine.ActionCallback callback) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Name comes before avatarUrl, and both are String, so swapping the two arguments to
        // create would still compile.
        TUIRoomEngineImpl._lambda$setSelfInfo$3(name, avatarUrl, callback);
    }

    public static Runnable create(String name, String avatarUrl, TUIRoomDefine.ActionCallback callback) {
        return new SetSelfInfoByNameTask(name, avatarUrl, callback);
    }
}
