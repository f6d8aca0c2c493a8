/*
 * Packages a resolution-mode change for one video stream type as a Runnable. The create factory
 * captures the engine, stream type and ResolutionMode, and run passes them to
 * TUIRoomEngineImpl._lambda$setVideoResolutionMode$21 when executed.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class SetVideoResolutionModeTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.VideoStreamType type;
    private final TUIRoomDefine.ResolutionMode mode;

    private SetVideoResolutionModeTask(TUIRoomEngineImpl engine,
                                       TUIRoomDefine.VideoStreamType type,
                                       TUIRoomDefine.ResolutionMode mode) {
        this.engine = engine;
        this.type = type;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The private constructor makes create the only way to build the task, and create returns
        // a plain Runnable, so callers never see this concrete type.
        TUIRoomEngineImpl._lambda$setVideoResolutionMode$21(engine, type, mode);
    }

    public static Runnable create(TUIRoomEngineImpl engine,
                                  TUIRoomDefine.VideoStreamType type,
                                  TUIRoomDefine.ResolutionMode mode) {
        return new SetVideoResolutionModeTask(engine, type, mode);
    }
}
