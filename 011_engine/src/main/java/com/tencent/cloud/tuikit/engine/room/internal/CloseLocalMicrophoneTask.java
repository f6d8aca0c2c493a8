/*
 * Defers a call to closeLocalMicrophone on the given TUIRoomEngineJni. The create factory stores
 * the JNI object, and run invokes it with no arguments.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineJni;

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
