/*
 * Defers starting playback of a remote user's video: create captures the engine, user ID,
 * VideoStreamType and PlayCallback, and run passes them in that order to
 * TUIRoomEngineImpl._lambda$startPlayRemoteVideo$37.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class StartPlayRemoteVideoTask implements Runnable {
    private final TUIRoomEngineImpl             engine;
    private final String                        userId;
    /**
     * StopPlayRemoteVideoTask takes the same type, so a stop request can name the same stream type
     * that a start request used.
     */
    private final TUIRoomDefine.VideoStreamType streamType;
    private final TUIRoomDefine.PlayCallback    callback;

    private StartPlayRemoteVideoTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType,
                                     TUIRoomDefine.PlayCallback callback) {
        this.engine = engine;
        this.userId = userId;
        this.streamType = streamType;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only the PlayCallback can report back, since run returns nothing.
        TUIRoomEngineImpl._lambda$startPlayRemoteVideo$37(engine, userId, streamType, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType,
                                  TUIRoomDefine.PlayCallback callback) {
        return new StartPlayRemoteVideoTask(engine, userId, streamType, callback);
    }
}
