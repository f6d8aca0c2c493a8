/*
 * Defers stopping the local audio push by calling stopPushLocalAudio on the held TUIRoomEngineJni,
 * with no arguments and no callback.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class StopPushLocalAudioTask implements Runnable {
    private final TUIRoomEngineJni jni;

    private StopPushLocalAudioTask(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        this.jni.stopPushLocalAudio();
    }

    public static Runnable create(TUIRoomEngineJni jni) {
        return new StopPushLocalAudioTask(jni);
    }
}
