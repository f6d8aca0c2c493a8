/*
 * Holds a TUIRoomEngineJni and calls its stopPushLocalVideo when run; it is the counterpart of
 * StartPushLocalVideoTask and takes no arguments or callback.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class StopPushLocalVideoTask implements Runnable {
    private final TUIRoomEngineJni jni;

    private StopPushLocalVideoTask(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        jni.stopPushLocalVideo();
    }

    public static Runnable create(TUIRoomEngineJni jni) {
        return new StopPushLocalVideoTask(jni);
    }
}
