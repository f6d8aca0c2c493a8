package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Task for exitRoom. The field order differs from the constructor order, but the constructor
 * assigns each field by name, so the engine still comes first in the factory.
 */
final class ExitRoomRunnable implements Runnable {
    private final boolean flag;
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;

    private ExitRoomRunnable(TUIRoomEngineImpl engine, boolean flag, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.flag = flag;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$exitRoom$14(this.engine, this.flag, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean flag, TUIRoomDefine.ActionCallback callback) {
        return new ExitRoomRunnable(engine, flag, callback);
    }
}
