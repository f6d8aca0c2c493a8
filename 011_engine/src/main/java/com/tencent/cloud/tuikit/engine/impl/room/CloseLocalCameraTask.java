/*
 * Wraps a TUIRoomEngineJni in a Runnable, so that running it later calls closeLocalCamera on that
 * same instance with no arguments.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class CloseLocalCameraTask implements Runnable {
    private final TUIRoomEngineJni jni;

    private CloseLocalCameraTask(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    public final void run() {
        this.jni.closeLocalCamera();
    }

    public static Runnable create(TUIRoomEngineJni jni) {
        return new CloseLocalCameraTask(jni);
    }
}
