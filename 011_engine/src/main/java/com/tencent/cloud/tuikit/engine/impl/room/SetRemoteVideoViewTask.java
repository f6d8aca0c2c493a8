package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine, a remote user id, a video stream type and a TUIVideoView. When run, it
 * passes them to the static TUIRoomEngineImpl._lambda$setRemoteVideoView$25 in that order.
 */
final class SetRemoteVideoViewTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String userId;
    private final TUIRoomDefine.VideoStreamType streamType;
    private final TUIVideoView videoView;

    private SetRemoteVideoViewTask(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType, TUIVideoView videoView) {
        this.engine = engine;
        this.userId = userId;
        this.streamType = streamType;
        this.videoView = videoView;
    }

    public final void run() {
        // The user id and stream type together identify which remote stream the view is paired
        // with. Both are fixed at create time and reused on every run.
        TUIRoomEngineImpl._lambda$setRemoteVideoView$25(this.engine, this.userId, this.streamType, this.videoView);
    }

    /**
     * No callback is captured, so this task reports nothing back on its own.
     */
    public static Runnable create(TUIRoomEngineImpl engine, String userId, TUIRoomDefine.VideoStreamType streamType, TUIVideoView videoView) {
        return new SetRemoteVideoViewTask(engine, userId, streamType, videoView);
    }
}
