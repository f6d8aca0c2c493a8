/*
 * Defers a user-list request: the long nextSequence value and a GetUserListCallback are fixed at
 * create time and handed with the engine to a static TUIRoomEngineImpl method on run.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetUserListTask implements Runnable {
    private final long nextSequence;
    private final TUIRoomDefine.GetUserListCallback callback;
    private final TUIRoomEngineImpl engine;

    private GetUserListTask(TUIRoomEngineImpl engine, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        this.engine = engine;
        this.nextSequence = nextSequence;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The values passed are the ones fixed at construction, not any later state of the caller.
        TUIRoomEngineImpl._lambda$getUserList$35(this.engine, this.nextSequence, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        return new GetUserListTask(engine, nextSequence, callback);
    }
}
