/*
 * Wraps a TUIRoomEngineJni so that startPushLocalVideo is called directly on it when the Runnable
 * runs, without going through TUIRoomEngineImpl.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class StartPushLocalVideoTask implements Runnable {
    private final TUIRoomEngineJni jni;

    private StartPushLocalVideoTask(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        jni.startPushLocalVideo();
    }

    public static Runnable create(TUIRoomEngineJni jni) {
        return new StartPushLocalVideoTask(jni);
    }
}
