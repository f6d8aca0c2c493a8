/*
 * Defers TUIRoomEngineImpl._lambda$kickUserOffSeatByAdmin$50 with a seat index, a user id and a
 * callback, all captured by create into final fields.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class KickUserOffSeatByAdminRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final int seatIndex;
    private final String userId;
    private final TUIRoomDefine.ActionCallback callback;

    private KickUserOffSeatByAdminRunnable(TUIRoomEngineImpl engine, int seatIndex, String userId,
            TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.seatIndex = seatIndex;
        this.userId = userId;
        this.callback = callback;
    }

    /**
     * Both seatIndex and userId are forwarded as captured; no range check on the index and no null
     * check on the id is made here.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$kickUserOffSeatByAdmin$50(engine, seatIndex, userId, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int seatIndex, String userId,
            TUIRoomDefine.ActionCallback callback) {
        return new KickUserOffSeatByAdminRunnable(engine, seatIndex, userId, callback);
    }
}
