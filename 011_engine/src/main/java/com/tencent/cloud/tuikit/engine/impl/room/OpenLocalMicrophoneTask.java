/*
 * Defers opening the local microphone: create records the engine, the requested AudioQuality and
 * an ActionCallback, and run passes them to TUIRoomEngineImpl._lambda$openLocalMicrophone$33.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class OpenLocalMicrophoneTask implements Runnable {
    private final TUIRoomEngineImpl            engine;
    private final TUIRoomDefine.AudioQuality   quality;
    private final TUIRoomDefine.ActionCallback callback;

    private OpenLocalMicrophoneTask(TUIRoomEngineImpl engine, TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.quality = quality;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Quality comes before callback in the forwarded arguments, and both are the same
        // references that were given to create.
        TUIRoomEngineImpl._lambda$openLocalMicrophone$33(engine, quality, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        return new OpenLocalMicrophoneTask(engine, quality, callback);
    }
}
