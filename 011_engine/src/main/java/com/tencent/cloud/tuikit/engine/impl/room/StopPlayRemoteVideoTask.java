/*
 * Defers stopping a remote user's video: create stores the engine, user ID and stream type, and
 * run forwards them to TUIRoomEngineImpl._lambda$stopPlayRemoteVideo$38.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class StopPlayRemoteVideoTask implements Runnable {
    private final TUIRoomEngineImpl             engine;
    private final String                        userId;
    private final TUIRoomDefine.VideoStreamType streamType;

    private StopPlayRemoteVideoTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType) {
        this.engine = engine;
        this.userId = userId;
        this.streamType = streamType;
    }

    @Override
    public void run() {
        // Unlike StartPlayRemoteVideoTask, this task carries no callback, so nothing here reports
        // completion.
        TUIRoomEngineImpl._lambda$stopPlayRemoteVideo$38(engine, userId, streamType);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType) {
        return new StopPlayRemoteVideoTask(engine, userId, streamType);
    }
}
