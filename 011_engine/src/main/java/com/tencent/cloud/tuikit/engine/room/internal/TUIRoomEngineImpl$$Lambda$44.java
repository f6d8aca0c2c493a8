package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Defers changeUserNameCard, holding the user, new name card and callback.
 */
final class TUIRoomEngineImpl$$Lambda$44 implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;
    private final String userId;
    private final String nameCard;

    private TUIRoomEngineImpl$$Lambda$44(TUIRoomEngineImpl engine, String userId, String nameCard, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.nameCard = nameCard;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both string arguments share a type, so the factory and constructor must keep userId
        // before nameCard.
        TUIRoomEngineImpl._lambda$changeUserNameCard$37(this.engine, this.userId, this.nameCard, this.callback);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, String userId, String nameCard, TUIRoomDefine.ActionCallback callback) {
        return new TUIRoomEngineImpl$$Lambda$44(engine, userId, nameCard, callback);
    }
}
