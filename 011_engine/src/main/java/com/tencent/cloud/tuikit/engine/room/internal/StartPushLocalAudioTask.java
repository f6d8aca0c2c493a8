/*
 * Defers starting the local audio push by calling startPushLocalAudio directly on the
 * TUIRoomEngineJni it holds, without going through TUIRoomEngineImpl.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class StartPushLocalAudioTask implements Runnable {
    private final TUIRoomEngineJni jni;

    private StartPushLocalAudioTask(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        this.jni.startPushLocalAudio();
    }

    public static Runnable create(TUIRoomEngineJni jni) {
        return new StartPushLocalAudioTask(jni);
    }
}
