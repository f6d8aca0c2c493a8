package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine, a video stream type and a resolution mode and forwards them to the static
 * TUIRoomEngineImpl._lambda$setVideoResolutionMode$27 when run.
 */
final class SetVideoResolutionModeTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.VideoStreamType streamType;
    /**
     * Both enum values are fixed at create time. Running the task more than once passes the same
     * pair again.
     */
    private final TUIRoomDefine.ResolutionMode resolutionMode;

    private SetVideoResolutionModeTask(TUIRoomEngineImpl engine, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.ResolutionMode resolutionMode) {
        this.engine = engine;
        this.streamType = streamType;
        this.resolutionMode = resolutionMode;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$setVideoResolutionMode$27(this.engine, this.streamType, this.resolutionMode);
    }

    /**
     * There is no callback parameter, so success or failure of the target call is not reported
     * through this task.
     */
    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.ResolutionMode resolutionMode) {
        return new SetVideoResolutionModeTask(engine, streamType, resolutionMode);
    }
}
