/*
 * Packages a local-camera start request as a Runnable. The create factory captures the engine, a
 * camera-facing flag, a VideoQuality and an ActionCallback, and run forwards all four to
 * TUIRoomEngineImpl._lambda$openLocalCamera$18 only when the task executes.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class OpenLocalCameraTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean frontCamera;
    private final TUIRoomDefine.VideoQuality quality;
    private final TUIRoomDefine.ActionCallback callback;

    private OpenLocalCameraTask(TUIRoomEngineImpl engine,
                                boolean frontCamera,
                                TUIRoomDefine.VideoQuality quality,
                                TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.frontCamera = frontCamera;
        this.quality = quality;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The values are fixed at creation, so a different quality or facing needs a new task. The
        // callback is neither checked nor called here, and a null one is forwarded as is.
        TUIRoomEngineImpl._lambda$openLocalCamera$18(engine, frontCamera, quality, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine,
                                  boolean frontCamera,
                                  TUIRoomDefine.VideoQuality quality,
                                  TUIRoomDefine.ActionCallback callback) {
        return new OpenLocalCameraTask(engine, frontCamera, quality, callback);
    }
}
