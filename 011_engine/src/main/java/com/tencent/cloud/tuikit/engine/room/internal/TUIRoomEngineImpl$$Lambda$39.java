package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Defers stopPlayRemoteVideo for one user and stream type; it carries no callback, so nothing
 * reports completion.
 */
final class TUIRoomEngineImpl$$Lambda$39 implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String userId;
    private final TUIRoomDefine.VideoStreamType streamType;

    private TUIRoomEngineImpl$$Lambda$39(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType) {
        this.engine = engine;
        this.userId = userId;
        this.streamType = streamType;
    }

    @Override
    public void run() {
        // Values are captured at construction, so the stop targets the stream chosen when it was
        // scheduled.
        TUIRoomEngineImpl._lambda$stopPlayRemoteVideo$32(this.engine, this.userId, this.streamType);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType) {
        return new TUIRoomEngineImpl$$Lambda$39(engine, userId, streamType);
    }
}
