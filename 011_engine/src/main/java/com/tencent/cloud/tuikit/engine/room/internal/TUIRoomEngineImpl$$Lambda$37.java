package com.tencent.cloud.tuikit.engine.room.internal;

/**
 * Defers enableSystemAudioSharing with the flag value fixed when this Runnable is built.
 */
final class TUIRoomEngineImpl$$Lambda$37 implements Runnable {
    private final boolean enable;
    private final TUIRoomEngineImpl engine;

    private TUIRoomEngineImpl$$Lambda$37(TUIRoomEngineImpl engine, boolean enable) {
        this.engine = engine;
        this.enable = enable;
    }

    @Override
    public void run() {
        // A later toggle does not alter this queued run; each call schedules its own captured
        // flag.
        TUIRoomEngineImpl._lambda$enableSystemAudioSharing$30(this.engine, this.enable);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, boolean enable) {
        return new TUIRoomEngineImpl$$Lambda$37(engine, enable);
    }
}
