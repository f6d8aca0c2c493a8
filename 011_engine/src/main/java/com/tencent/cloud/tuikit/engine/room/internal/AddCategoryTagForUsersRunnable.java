/*
 * Packages a request to add an integer category tag to a list of users, with the callback to
 * report to, into a Runnable whose run passes all four captured values to a static method of
 * TUIRoomEngineImpl.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

final class AddCategoryTagForUsersRunnable implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final int tag;
    private final TUIRoomEngineImpl engine;
    /**
     * The raw List is held by reference and not copied, so edits the caller makes before run
     * executes reach the engine call.
     */
    private final List userIds;

    private AddCategoryTagForUsersRunnable(TUIRoomEngineImpl engine, int tag, List userIds, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.tag = tag;
        this.userIds = userIds;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$addCategoryTagForUsers$40(this.engine, this.tag, this.userIds, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int tag, List userIds, TUIRoomDefine.ActionCallback callback) {
        return new AddCategoryTagForUsersRunnable(engine, tag, userIds, callback);
    }
}
