/*
 * Defers a video encoder update: create captures the engine, a VideoStreamType and a
 * RoomVideoEncoderParams object, and run forwards all three to
 * TUIRoomEngineImpl._lambda$updateVideoQualityEx$28.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UpdateVideoQualityExTask implements Runnable {
    private final TUIRoomEngineImpl                    engine;
    private final TUIRoomDefine.VideoStreamType        streamType;
    /**
     * Held by reference and not copied, so any edit to the params object before run reaches the
     * call.
     */
    private final TUIRoomDefine.RoomVideoEncoderParams encoderParams;

    private UpdateVideoQualityExTask(TUIRoomEngineImpl engine, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.RoomVideoEncoderParams encoderParams) {
        this.engine = engine;
        this.streamType = streamType;
        this.encoderParams = encoderParams;
    }

    @Override
    public void run() {
        // No callback is carried, so this task gives no result back to its creator.
        TUIRoomEngineImpl._lambda$updateVideoQualityEx$28(engine, streamType, encoderParams);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.RoomVideoEncoderParams encoderParams) {
        return new UpdateVideoQualityExTask(engine, streamType, encoderParams);
    }
}
