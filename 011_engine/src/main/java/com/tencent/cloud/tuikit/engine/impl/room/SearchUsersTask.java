/*
 * Turns a user search into a Runnable that holds the engine, a UserSearchParam and a
 * UserSearchCallback, which run forwards to TUIRoomEngineImpl._lambda$searchUsers$44.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class SearchUsersTask implements Runnable {
    private final TUIRoomEngineImpl                engine;
    /**
     * Stored by reference, so any change to the param object after create but before run is
     * visible to the call.
     */
    private final TUIRoomDefine.UserSearchParam    param;
    private final TUIRoomDefine.UserSearchCallback callback;

    private SearchUsersTask(TUIRoomEngineImpl engine, TUIRoomDefine.UserSearchParam param, TUIRoomDefine.UserSearchCallback callback) {
        this.engine = engine;
        this.param = param;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$searchUsers$44(engine, param, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.UserSearchParam param,
                                  TUIRoomDefine.UserSearchCallback callback) {
        return new SearchUsersTask(engine, param, callback);
    }
}
