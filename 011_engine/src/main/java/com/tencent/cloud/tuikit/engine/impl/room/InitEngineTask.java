package com.tencent.cloud.tuikit.engine.impl.room;

/**
 * Captures an engine and a boolean and, when run, passes both to the static
 * TUIRoomEngineImpl._lambda$new$0. The flag is forwarded unchanged.
 */
final class InitEngineTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean createBySharedInstance;

    private InitEngineTask(TUIRoomEngineImpl engine, boolean createBySharedInstance) {
        this.engine = engine;
        this.createBySharedInstance = createBySharedInstance;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$new$0(this.engine, this.createBySharedInstance);
    }

    /**
     * Only the reference to the engine is captured, so run works with the engine's state as it is
     * at run time.
     */
    public static Runnable create(TUIRoomEngineImpl engine, boolean createBySharedInstance) {
        return new InitEngineTask(engine, createBySharedInstance);
    }
}
