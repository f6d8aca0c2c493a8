/*
 * Packages a video-quality change as a Runnable. The create factory captures the engine and a
 * single VideoQuality, with no stream type or encoder parameters as in UpdateVideoQualityExTask,
 * and run forwards both to TUIRoomEngineImpl._lambda$updateVideoQuality$20.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UpdateVideoQualityTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.VideoQuality quality;

    private UpdateVideoQualityTask(TUIRoomEngineImpl engine, TUIRoomDefine.VideoQuality quality) {
        this.engine = engine;
        this.quality = quality;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$updateVideoQuality$20(engine, quality);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.VideoQuality quality) {
        return new UpdateVideoQualityTask(engine, quality);
    }
}
