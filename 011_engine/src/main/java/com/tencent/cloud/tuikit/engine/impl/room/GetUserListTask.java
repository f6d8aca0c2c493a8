/*
 * Defers a user-list request: create captures the engine, a long sequence value and a
 * GetUserListCallback, and run forwards all three to TUIRoomEngineImpl._lambda$getUserList$41.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetUserListTask implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    /**
     * This is a primitive long, so it cannot be null and is copied by value at construction.
     */
    private final long                              sequence;
    private final TUIRoomDefine.GetUserListCallback callback;

    private GetUserListTask(TUIRoomEngineImpl engine, long sequence, TUIRoomDefine.GetUserListCallback callback) {
        this.engine = engine;
        this.sequence = sequence;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Results can come back only through the callback, since run returns void.
        TUIRoomEngineImpl._lambda$getUserList$41(engine, sequence, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, long sequence,
                                  TUIRoomDefine.GetUserListCallback callback) {
        return new GetUserListTask(engine, sequence, callback);
    }
}
