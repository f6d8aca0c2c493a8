package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Forwards to _lambda$updateVideoQuality$26. The class number and the target's suffix differ, so
 * match the two by name.
 */
final class TUIRoomEngineImplLambda27 implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.VideoQuality quality;

    private TUIRoomEngineImplLambda27(TUIRoomEngineImpl engine, TUIRoomDefine.VideoQuality quality) {
        this.engine = engine;
        this.quality = quality;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$updateVideoQuality$26(this.engine, this.quality);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, TUIRoomDefine.VideoQuality quality) {
        return new TUIRoomEngineImplLambda27(engine, quality);
    }
}
