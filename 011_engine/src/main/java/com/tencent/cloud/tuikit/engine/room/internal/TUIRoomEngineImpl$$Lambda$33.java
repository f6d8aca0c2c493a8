package com.tencent.cloud.tuikit.engine.room.internal;

/**
 * Runnable that calls startPushLocalAudio on the captured JNI object; it keeps no engine
 * reference.
 */
final class TUIRoomEngineImpl$$Lambda$33 implements Runnable {
    private final TUIRoomEngineJni jni;

    private TUIRoomEngineImpl$$Lambda$33(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        this.jni.startPushLocalAudio();
    }

    /**
     * Only way to build one, since the constructor is private.
     */
    public static Runnable lambdaFactory$(TUIRoomEngineJni jni) {
        return new TUIRoomEngineImpl$$Lambda$33(jni);
    }
}
