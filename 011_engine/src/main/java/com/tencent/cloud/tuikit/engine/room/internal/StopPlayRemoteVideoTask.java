/*
 * Defers stopping playback of one remote user's video of a given stream type; run forwards the
 * user ID and stream type with the engine to a static TUIRoomEngineImpl method.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class StopPlayRemoteVideoTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String userId;
    /**
     * No callback is captured, so completion is not reported through this task.
     */
    private final TUIRoomDefine.VideoStreamType streamType;

    private StopPlayRemoteVideoTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType) {
        this.engine = engine;
        this.userId = userId;
        this.streamType = streamType;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$stopPlayRemoteVideo$32(this.engine, this.userId, this.streamType);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType) {
        return new StopPlayRemoteVideoTask(engine, userId, streamType);
    }
}
