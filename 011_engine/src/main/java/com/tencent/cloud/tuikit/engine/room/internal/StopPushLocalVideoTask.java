/*
 * Defers stopping the local video push by calling stopPushLocalVideo on the held TUIRoomEngineJni,
 * with no arguments and no callback.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class StopPushLocalVideoTask implements Runnable {
    private final TUIRoomEngineJni jni;

    private StopPushLocalVideoTask(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        this.jni.stopPushLocalVideo();
    }

    public static Runnable create(TUIRoomEngineJni jni) {
        return new StopPushLocalVideoTask(jni);
    }
}
