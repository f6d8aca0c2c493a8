/*
 * Defers a call to closeLocalCamera on the given TUIRoomEngineJni. The create factory stores the
 * JNI object, and run invokes it with no arguments.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineJni;

final class CloseLocalCameraTask implements Runnable {
    private final TUIRoomEngineJni jni;

    private CloseLocalCameraTask(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        jni.closeLocalCamera();
    }

    public static Runnable create(TUIRoomEngineJni jni) {
        return new CloseLocalCameraTask(jni);
    }
}
