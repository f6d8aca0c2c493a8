/*
 * Holds an engine and a boolean until run, then hands them to
 * TUIRoomEngineImpl._lambda$enableSystemAudioSharing$36, with true and false taking the same path.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class EnableSystemAudioSharingTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean           enable;

    private EnableSystemAudioSharingTask(TUIRoomEngineImpl engine, boolean enable) {
        this.engine = engine;
        this.enable = enable;
    }

    @Override
    public void run() {
        // The engine goes first, then the flag captured by create.
        TUIRoomEngineImpl._lambda$enableSystemAudioSharing$36(engine, enable);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean enable) {
        return new EnableSystemAudioSharingTask(engine, enable);
    }
}
