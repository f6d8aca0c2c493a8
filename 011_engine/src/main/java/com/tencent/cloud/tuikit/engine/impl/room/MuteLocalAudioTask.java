/*
 * Captures just the engine and, when run, calls TUIRoomEngineImpl._lambda$muteLocalAudio$34 with
 * it; no callback is carried, so this task gives the caller no completion signal.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class MuteLocalAudioTask implements Runnable {
    private final TUIRoomEngineImpl engine;

    private MuteLocalAudioTask(TUIRoomEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$muteLocalAudio$34(engine);
    }

    public static Runnable create(TUIRoomEngineImpl engine) {
        return new MuteLocalAudioTask(engine);
    }
}
