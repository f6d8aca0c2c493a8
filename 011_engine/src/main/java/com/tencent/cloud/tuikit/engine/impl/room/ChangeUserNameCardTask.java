/*
 * Packages a request to change a user's name card as a Runnable, so the engine, user ID, new name
 * card and callback are captured now and passed to TUIRoomEngineImpl._lambda$changeUserNameCard$45
 * only when a holder of the task calls run.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class ChangeUserNameCardTask implements Runnable {
    private final TUIRoomEngineImpl            engine;
    private final String                       userId;
    private final String                       nameCard;
    private final TUIRoomDefine.ActionCallback callback;

    /**
     * The constructor is private, so instances come only from create, and the final fields fix the
     * arguments for every later run.
     */
    private ChangeUserNameCardTask(TUIRoomEngineImpl engine, String userId, String nameCard,
                                   TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.nameCard = nameCard;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Each call forwards the same four captured values in constructor order, so running the
        // task twice makes the call twice.
        TUIRoomEngineImpl._lambda$changeUserNameCard$45(engine, userId, nameCard, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, String nameCard,
                                  TUIRoomDefine.ActionCallback callback) {
        return new ChangeUserNameCardTask(engine, userId, nameCard, callback);
    }
}
