/*
 * Stores an engine and an AudioQuality and, when run, passes them to
 * TUIRoomEngineImpl._lambda$updateAudioQuality$30.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UpdateAudioQualityTask implements Runnable {
    private final TUIRoomEngineImpl          engine;
    private final TUIRoomDefine.AudioQuality quality;

    private UpdateAudioQualityTask(TUIRoomEngineImpl engine, TUIRoomDefine.AudioQuality quality) {
        this.engine = engine;
        this.quality = quality;
    }

    @Override
    public void run() {
        // No callback is captured, and the quality is fixed at create, so running the task again
        // forwards the same value again.
        TUIRoomEngineImpl._lambda$updateAudioQuality$30(engine, quality);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.AudioQuality quality) {
        return new UpdateAudioQualityTask(engine, quality);
    }
}
