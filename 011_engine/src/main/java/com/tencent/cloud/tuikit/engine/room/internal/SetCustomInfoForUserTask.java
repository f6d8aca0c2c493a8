/*
 * Defers writing custom key-value info for one user: create captures the user ID, a raw HashMap
 * and a callback, and run forwards them to a static TUIRoomEngineImpl method.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.HashMap;

final class SetCustomInfoForUserTask implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;
    /**
     * The map reference is stored as given, so entries added or removed before run executes are
     * what the engine call receives.
     */
    private final HashMap customInfo;
    private final String userId;

    private SetCustomInfoForUserTask(TUIRoomEngineImpl engine, String userId, HashMap customInfo, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.customInfo = customInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$setCustomInfoForUser$34(this.engine, this.userId, this.customInfo, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, HashMap customInfo, TUIRoomDefine.ActionCallback callback) {
        return new SetCustomInfoForUserTask(engine, userId, customInfo, callback);
    }
}
