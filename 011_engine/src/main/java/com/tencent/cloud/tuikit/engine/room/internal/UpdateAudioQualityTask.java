/*
 * Packages an audio-quality change as a Runnable. The create factory fixes the engine and
 * AudioQuality value, and run forwards both to TUIRoomEngineImpl._lambda$updateAudioQuality$24, so
 * a later change needs a fresh task.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UpdateAudioQualityTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.AudioQuality quality;

    private UpdateAudioQualityTask(TUIRoomEngineImpl engine, TUIRoomDefine.AudioQuality quality) {
        this.engine = engine;
        this.quality = quality;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$updateAudioQuality$24(engine, quality);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.AudioQuality quality) {
        return new UpdateAudioQualityTask(engine, quality);
    }
}
