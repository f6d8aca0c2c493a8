/*
 * Defers a name-card change for one user: create captures the engine, user ID, new name card and
 * callback, and run later forwards them unchanged to
 * TUIRoomEngineImpl._lambda$changeUserNameCard$37.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class ChangeUserNameCardTask implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;
    private final String userId;
    private final String nameCard;

    /**
     * Private, so create is the only way to build one and callers see just a Runnable.
     */
    private ChangeUserNameCardTask(TUIRoomEngineImpl engine, String userId, String nameCard, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.nameCard = nameCard;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$changeUserNameCard$37(this.engine, this.userId, this.nameCard, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, String nameCard, TUIRoomDefine.ActionCallback callback) {
        return new ChangeUserNameCardTask(engine, userId, nameCard, callback);
    }
}
