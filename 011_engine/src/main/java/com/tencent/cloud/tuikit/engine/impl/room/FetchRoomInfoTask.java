package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine and a room-info callback and forwards them to the static
 * TUIRoomEngineImpl._lambda$fetchRoomInfo$15 when run. Unlike the by-type task, it carries no room
 * id or type.
 */
final class FetchRoomInfoTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.GetRoomInfoCallback callback;

    private FetchRoomInfoTask(TUIRoomEngineImpl engine, TUIRoomDefine.GetRoomInfoCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$fetchRoomInfo$15(this.engine, this.callback);
    }

    /**
     * The private constructor leaves this factory as the only way to build the task from outside
     * the class.
     */
    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.GetRoomInfoCallback callback) {
        return new FetchRoomInfoTask(engine, callback);
    }
}
