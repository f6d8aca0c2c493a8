/*
 * Defers setting custom info for a user: create captures the engine, user ID, a raw HashMap and an
 * ActionCallback, and run hands them to TUIRoomEngineImpl._lambda$setCustomInfoForUser$40.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.HashMap;

final class SetCustomInfoForUserTask implements Runnable {
    private final TUIRoomEngineImpl            engine;
    private final String                       userId;
    /**
     * The raw HashMap is kept by reference and not copied, so the call sees whatever entries the
     * map holds when run executes, not when create was called.
     */
    private final HashMap                      customInfo;
    private final TUIRoomDefine.ActionCallback callback;

    private SetCustomInfoForUserTask(TUIRoomEngineImpl engine, String userId, HashMap customInfo, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.customInfo = customInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$setCustomInfoForUser$40(engine, userId, customInfo, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, HashMap customInfo, TUIRoomDefine.ActionCallback callback) {
        return new SetCustomInfoForUserTask(engine, userId, customInfo, callback);
    }
}
