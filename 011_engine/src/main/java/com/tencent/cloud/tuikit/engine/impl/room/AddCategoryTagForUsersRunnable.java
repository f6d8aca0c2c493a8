/*
 * Bundles an engine, a category number, a user list and a completion callback into a Runnable, so
 * the call to TUIRoomEngineImpl.runAddCategoryTagForUsers can be handed around and made later on
 * whichever thread invokes run(). The fields are final and set once, so repeated run() calls
 * repeat the same call with the same arguments.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

final class AddCategoryTagForUsersRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final int                               category;
    private final List                              users;
    private final TUIRoomDefine.ActionCallback      callback;

    private AddCategoryTagForUsersRunnable(TUIRoomEngineImpl engine, int category, List users,
                                           TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.category = category;
        // Only the list reference is kept, so changes the caller makes to the list before run()
        // executes are seen by that call.
        this.users = users;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runAddCategoryTagForUsers(engine, category, users, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int category, List users,
                                  TUIRoomDefine.ActionCallback callback) {
        return new AddCategoryTagForUsersRunnable(engine, category, users, callback);
    }
}
