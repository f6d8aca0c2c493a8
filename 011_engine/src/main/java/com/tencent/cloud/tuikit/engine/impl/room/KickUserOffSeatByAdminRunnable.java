/*
 * Holds an engine, a seat index, a user id and a completion callback, and forwards them to
 * TUIRoomEngineImpl.runKickUserOffSeatByAdmin when run() executes. Both the index and the id are
 * captured, so the receiving method gets each of them.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class KickUserOffSeatByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final int                               seatIndex;
    private final String                            userId;
    private final TUIRoomDefine.ActionCallback      callback;

    private KickUserOffSeatByAdminRunnable(TUIRoomEngineImpl engine, int seatIndex, String userId,
                                           TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.seatIndex = seatIndex;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Neither seatIndex nor userId is validated here; a negative index or null id goes through
        // as given.
        TUIRoomEngineImpl.runKickUserOffSeatByAdmin(engine, seatIndex, userId, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int seatIndex, String userId,
                                  TUIRoomDefine.ActionCallback callback) {
        return new KickUserOffSeatByAdminRunnable(engine, seatIndex, userId, callback);
    }
}
