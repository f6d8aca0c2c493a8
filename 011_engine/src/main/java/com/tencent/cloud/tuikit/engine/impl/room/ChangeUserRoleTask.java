/*
 * Captures an engine, a user ID, a TUIRoomDefine.Role and an ActionCallback in a Runnable, and run
 * passes them to TUIRoomEngineImpl._lambda$changeUserRole$46 whenever the task is executed.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class ChangeUserRoleTask implements Runnable {
    private final TUIRoomEngineImpl            engine;
    private final String                       userId;
    private final TUIRoomDefine.Role           role;
    private final TUIRoomDefine.ActionCallback callback;

    private ChangeUserRoleTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.Role role,
                               TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.role = role;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Arguments go through as engine, userId, role, callback, and nothing is checked here, so
        // a null role or callback reaches the static method as it is.
        TUIRoomEngineImpl._lambda$changeUserRole$46(engine, userId, role, callback);
    }

    /**
     * The factory returns the task typed as Runnable, so callers depend only on run.
     */
    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.Role role,
                                  TUIRoomDefine.ActionCallback callback) {
        return new ChangeUserRoleTask(engine, userId, role, callback);
    }
}
