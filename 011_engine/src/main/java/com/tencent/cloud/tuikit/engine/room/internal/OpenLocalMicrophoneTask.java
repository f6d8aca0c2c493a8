/*
 * Defers opening the local microphone at a chosen TUIRoomDefine.AudioQuality, carrying the quality
 * and a callback into TUIRoomEngineImpl._lambda$openLocalMicrophone$27 when run is called.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class OpenLocalMicrophoneTask implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    /**
     * Stored and forwarded as given; this class applies no default, even for null.
     */
    private final TUIRoomDefine.AudioQuality quality;
    private final TUIRoomEngineImpl engine;

    private OpenLocalMicrophoneTask(TUIRoomEngineImpl engine, TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.quality = quality;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$openLocalMicrophone$27(this.engine, this.quality, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        return new OpenLocalMicrophoneTask(engine, quality, callback);
    }
}
