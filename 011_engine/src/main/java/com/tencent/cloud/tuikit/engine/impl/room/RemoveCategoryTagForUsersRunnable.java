/*
 * Bundles an engine, a category number, a user list and a completion callback into a Runnable
 * whose run() forwards them to TUIRoomEngineImpl.runRemoveCategoryTagForUsers. It mirrors the add
 * variant field for field, so changes to the shared call shape must be applied to both.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

final class RemoveCategoryTagForUsersRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final int                               category;
    private final List                              users;
    private final TUIRoomDefine.ActionCallback      callback;

    private RemoveCategoryTagForUsersRunnable(TUIRoomEngineImpl engine, int category, List users,
                                              TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.category = category;
        // Only the list reference is kept, so edits the caller makes to the list before run()
        // executes are visible to that call.
        this.users = users;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runRemoveCategoryTagForUsers(engine, category, users, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int category, List users,
                                  TUIRoomDefine.ActionCallback callback) {
        return new RemoveCategoryTagForUsersRunnable(engine, category, users, callback);
    }
}
