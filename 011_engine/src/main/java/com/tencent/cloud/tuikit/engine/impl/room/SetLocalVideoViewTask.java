package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.common.TUIVideoView;

/**
 * Captures an engine and a TUIVideoView and passes them to the static
 * TUIRoomEngineImpl._lambda$setLocalVideoView$23 when run. No stream type is given here.
 */
final class SetLocalVideoViewTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    /**
     * Only the reference is held. The view object given to create is the one the target receives,
     * even if it has changed in the meantime.
     */
    private final TUIVideoView videoView;

    private SetLocalVideoViewTask(TUIRoomEngineImpl engine, TUIVideoView videoView) {
        this.engine = engine;
        this.videoView = videoView;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$setLocalVideoView$23(this.engine, this.videoView);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIVideoView videoView) {
        return new SetLocalVideoViewTask(engine, videoView);
    }
}
