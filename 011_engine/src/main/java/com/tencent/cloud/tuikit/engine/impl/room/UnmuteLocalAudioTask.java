/*
 * Defers unmuting local audio: create keeps the engine and an ActionCallback, and run hands both
 * to TUIRoomEngineImpl._lambda$unmuteLocalAudio$35.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UnmuteLocalAudioTask implements Runnable {
    private final TUIRoomEngineImpl            engine;
    private final TUIRoomDefine.ActionCallback callback;

    private UnmuteLocalAudioTask(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Unlike MuteLocalAudioTask, a callback travels with this request and is passed after the
        // engine.
        TUIRoomEngineImpl._lambda$unmuteLocalAudio$35(engine, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.ActionCallback callback) {
        return new UnmuteLocalAudioTask(engine, callback);
    }
}
