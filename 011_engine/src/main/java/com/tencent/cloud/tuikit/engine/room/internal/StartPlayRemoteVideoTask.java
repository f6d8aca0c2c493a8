/*
 * Defers starting playback of one remote user's video stream of a given
 * TUIRoomDefine.VideoStreamType by forwarding the user ID, stream type and PlayCallback, plus the
 * engine, to TUIRoomEngineImpl._lambda$startPlayRemoteVideo$31 on run.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class StartPlayRemoteVideoTask implements Runnable {
    /**
     * A PlayCallback rather than an ActionCallback; the matching StopPlayRemoteVideoTask takes no
     * callback at all.
     */
    private final TUIRoomDefine.PlayCallback callback;
    private final TUIRoomEngineImpl engine;
    private final String userId;
    private final TUIRoomDefine.VideoStreamType streamType;

    private StartPlayRemoteVideoTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.PlayCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.streamType = streamType;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$startPlayRemoteVideo$31(this.engine, this.userId, this.streamType, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.PlayCallback callback) {
        return new StartPlayRemoteVideoTask(engine, userId, streamType, callback);
    }
}
