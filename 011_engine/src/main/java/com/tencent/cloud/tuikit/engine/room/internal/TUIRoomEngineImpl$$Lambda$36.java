package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Defers unmuteLocalAudio work, keeping the engine and the caller's callback until run.
 */
final class TUIRoomEngineImpl$$Lambda$36 implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;

    private TUIRoomEngineImpl$$Lambda$36(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The callback is passed through untouched; any reply to the caller comes from the static
        // helper.
        TUIRoomEngineImpl._lambda$unmuteLocalAudio$29(this.engine, this.callback);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        return new TUIRoomEngineImpl$$Lambda$36(engine, callback);
    }
}
