/*
 * Captures an engine, a tag id, a long cursor and a GetUserListCallback, then forwards all four in
 * run() to TUIRoomEngineImpl.runGetUserListByTag. Each instance fixes one cursor value, so
 * fetching with a different cursor means creating a new Runnable through create().
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class GetUserListByTagRunnable implements Runnable {
    private final TUIRoomEngineImpl                     engine;
    private final int                                   tagId;
    private final long                                  cursor;
    private final TUIRoomDefine.GetUserListCallback     callback;

    private GetUserListByTagRunnable(TUIRoomEngineImpl engine, int tagId, long cursor,
                                     TUIRoomDefine.GetUserListCallback callback) {
        this.engine = engine;
        this.tagId = tagId;
        // Kept as a long and passed on unchanged; no range check is made here.
        this.cursor = cursor;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runGetUserListByTag(engine, tagId, cursor, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, int tagId, long cursor,
                                  TUIRoomDefine.GetUserListCallback callback) {
        return new GetUserListByTagRunnable(engine, tagId, cursor, callback);
    }
}
