/*
 * Defers one user-list query filtered by an integer tag, carrying the tag, a long nextSequence
 * value and the callback into TUIRoomEngineImpl._lambda$getUserListByTag$42 when run is called.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetUserListByTagRunnable implements Runnable {
    private final int tag;
    private final TUIRoomDefine.GetUserListCallback callback;
    private final TUIRoomEngineImpl engine;
    private final long nextSequence;

    /**
     * No range check is made on tag or nextSequence; any value reaches the static method.
     */
    private GetUserListByTagRunnable(TUIRoomEngineImpl engine, int tag, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        this.engine = engine;
        this.tag = tag;
        this.nextSequence = nextSequence;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$getUserListByTag$42(this.engine, this.tag, this.nextSequence, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int tag, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        return new GetUserListByTagRunnable(engine, tag, nextSequence, callback);
    }
}
