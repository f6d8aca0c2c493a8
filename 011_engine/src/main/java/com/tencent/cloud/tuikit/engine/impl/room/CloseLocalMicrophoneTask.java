/*
 * Wraps a TUIRoomEngineJni so that closeLocalMicrophone is called on it when the returned Runnable
 * runs, not at create time.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class CloseLocalMicrophoneTask implements Runnable {
    private final TUIRoomEngineJni jni;

    private CloseLocalMicrophoneTask(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        jni.closeLocalMicrophone();
    }

    public static Runnable create(TUIRoomEngineJni jni) {
        return new CloseLocalMicrophoneTask(jni);
    }
}
