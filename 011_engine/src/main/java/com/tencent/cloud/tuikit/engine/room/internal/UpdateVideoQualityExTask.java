/*
 * Packages a detailed video-encoder update for one stream type as a Runnable. The create factory
 * captures the engine, a VideoStreamType and a RoomVideoEncoderParams object, and run forwards
 * them to TUIRoomEngineImpl._lambda$updateVideoQualityEx$22.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UpdateVideoQualityExTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.VideoStreamType type;
    private final TUIRoomDefine.RoomVideoEncoderParams params;

    private UpdateVideoQualityExTask(TUIRoomEngineImpl engine,
                                     TUIRoomDefine.VideoStreamType type,
                                     TUIRoomDefine.RoomVideoEncoderParams params) {
        this.engine = engine;
        this.type = type;
        // The params object is kept by reference, so fields the caller changes after create but
        // before run are what the static method receives.
        this.params = params;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$updateVideoQualityEx$22(engine, type, params);
    }

    public static Runnable create(TUIRoomEngineImpl engine,
                                  TUIRoomDefine.VideoStreamType type,
                                  TUIRoomDefine.RoomVideoEncoderParams params) {
        return new UpdateVideoQualityExTask(engine, type, params);
    }
}
