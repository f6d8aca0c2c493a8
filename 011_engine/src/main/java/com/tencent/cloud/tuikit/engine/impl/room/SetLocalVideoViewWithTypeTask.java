package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine, a video stream type and a TUIVideoView for a later call to the static
 * TUIRoomEngineImpl._lambda$setLocalVideoView$22.
 */
final class SetLocalVideoViewWithTypeTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.VideoStreamType streamType;
    private final TUIVideoView videoView;

    private SetLocalVideoViewWithTypeTask(TUIRoomEngineImpl engine, TUIRoomDefine.VideoStreamType streamType, TUIVideoView videoView) {
        this.engine = engine;
        this.streamType = streamType;
        this.videoView = videoView;
    }

    public final void run() {
        // The stream type comes before the view, as in create. The field declaration order matches
        // this, so the two orders stay aligned.
        TUIRoomEngineImpl._lambda$setLocalVideoView$22(this.engine, this.streamType, this.videoView);
    }

    /**
     * A null stream type or view is stored without a check and is handed to the target as is.
     */
    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.VideoStreamType streamType, TUIVideoView videoView) {
        return new SetLocalVideoViewWithTypeTask(engine, streamType, videoView);
    }
}
