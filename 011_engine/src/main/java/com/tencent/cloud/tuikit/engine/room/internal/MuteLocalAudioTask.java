/*
 * Defers muting local audio; the task holds only the engine, takes no callback, and run calls
 * TUIRoomEngineImpl._lambda$muteLocalAudio$28 with it.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class MuteLocalAudioTask implements Runnable {
    private final TUIRoomEngineImpl engine;

    private MuteLocalAudioTask(TUIRoomEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$muteLocalAudio$28(this.engine);
    }

    public static Runnable create(TUIRoomEngineImpl engine) {
        return new MuteLocalAudioTask(engine);
    }
}
