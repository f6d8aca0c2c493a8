/*
 * Defers a role change: create captures the engine, target user ID, the TUIRoomDefine.Role to
 * assign and a callback, and run forwards them to a static method of TUIRoomEngineImpl.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class ChangeUserRoleTask implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.Role role;
    private final String userId;

    private ChangeUserRoleTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.role = role;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The order is user ID, then role, then callback, the same order the constructor and
        // create take.
        TUIRoomEngineImpl._lambda$changeUserRole$38(this.engine, this.userId, this.role, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        return new ChangeUserRoleTask(engine, userId, role, callback);
    }
}
