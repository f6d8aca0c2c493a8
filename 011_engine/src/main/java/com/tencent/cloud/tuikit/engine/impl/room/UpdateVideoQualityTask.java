/*
 * Captures an engine and a video quality in a new task on each create call. run passes both, in
 * that order and unchecked, to the static TUIRoomEngineImpl._lambda$updateVideoQuality$26, with no
 * callback and no result for the caller.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Forwards to _lambda$updateVideoQuality$26.
 */
final class UpdateVideoQualityTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.VideoQuality quality;

    private UpdateVideoQualityTask(TUIRoomEngineImpl engine, TUIRoomDefine.VideoQuality quality) {
        this.engine = engine;
        this.quality = quality;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$updateVideoQuality$26(this.engine, this.quality);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.VideoQuality quality) {
        return new UpdateVideoQualityTask(engine, quality);
    }
}
