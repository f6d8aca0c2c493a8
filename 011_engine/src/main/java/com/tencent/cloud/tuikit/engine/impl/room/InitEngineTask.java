package com.tencent.cloud.tuikit.engine.impl.room;

/**
 * Runnable that passes the engine and flag, both fixed at creation, to
 * TUIRoomEngineImpl._lambda$new$0 when run.
 */
final class InitEngineTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean flag;

    private InitEngineTask(TUIRoomEngineImpl engine, boolean flag) {
        this.engine = engine;
        this.flag = flag;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$new$0(this.engine, this.flag);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean flag) {
        return new InitEngineTask(engine, flag);
    }
}
