/*
 * Defers unmuting local audio; unlike MuteLocalAudioTask it carries an ActionCallback, which run
 * hands with the engine to TUIRoomEngineImpl._lambda$unmuteLocalAudio$29.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UnmuteLocalAudioTask implements Runnable {
    private final TUIRoomDefine.ActionCallback callback;
    private final TUIRoomEngineImpl engine;

    /**
     * Only create calls this, and the callback is stored as given, including null.
     */
    private UnmuteLocalAudioTask(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$unmuteLocalAudio$29(this.engine, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        return new UnmuteLocalAudioTask(engine, callback);
    }
}
