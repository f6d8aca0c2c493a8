/*
 * Holds an openLocalCamera request until it is run. The constructor is private, so create is the
 * only way to build one, and each call returns a new task. run hands the engine and its three
 * arguments to the static TUIRoomEngineImpl._lambda$openLocalCamera$24 without checking or copying
 * them, so a null quality or callback passes through. Running a task twice makes the call twice.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * openLocalCamera task carrying a flag, a quality and a callback, all fixed at creation. They
 * reach _lambda$openLocalCamera$24 in constructor order.
 */
final class OpenLocalCameraTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean isFront;
    private final TUIRoomDefine.VideoQuality quality;
    private final TUIRoomDefine.ActionCallback callback;

    private OpenLocalCameraTask(TUIRoomEngineImpl engine, boolean isFront, TUIRoomDefine.VideoQuality quality, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.isFront = isFront;
        this.quality = quality;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$openLocalCamera$24(this.engine, this.isFront, this.quality, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean isFront, TUIRoomDefine.VideoQuality quality, TUIRoomDefine.ActionCallback callback) {
        return new OpenLocalCameraTask(engine, isFront, quality, callback);
    }
}
