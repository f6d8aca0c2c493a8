/*
 * Wraps engine setup as a Runnable. The create factory records the engine and the isGlobalRoom
 * flag, and run passes both to TUIRoomEngineImpl._lambda$new$0.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class InitEngineTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean isGlobalRoom;

    private InitEngineTask(TUIRoomEngineImpl engine, boolean isGlobalRoom) {
        this.engine = engine;
        this.isGlobalRoom = isGlobalRoom;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$new$0(engine, isGlobalRoom);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean isGlobalRoom) {
        return new InitEngineTask(engine, isGlobalRoom);
    }
}
