package com.tencent.cloud.tuikit.engine.room.internal;

/**
 * Runnable that calls stopPushLocalAudio on the captured JNI object; it carries no callback, so
 * nothing reports completion.
 */
final class TUIRoomEngineImpl$$Lambda$34 implements Runnable {
    private final TUIRoomEngineJni jni;

    private TUIRoomEngineImpl$$Lambda$34(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    @Override
    public void run() {
        this.jni.stopPushLocalAudio();
    }

    public static Runnable lambdaFactory$(TUIRoomEngineJni jni) {
        return new TUIRoomEngineImpl$$Lambda$34(jni);
    }
}
