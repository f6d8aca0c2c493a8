package com.tencent.cloud.tuikit.engine.impl.room;

/**
 * Calls closeLocalCamera directly on the JNI object. No engine or callback is captured.
 */
final class TUIRoomEngineImplLambda26 implements Runnable {
    private final TUIRoomEngineJni jni;

    private TUIRoomEngineImplLambda26(TUIRoomEngineJni jni) {
        this.jni = jni;
    }

    public final void run() {
        this.jni.closeLocalCamera();
    }

    public static Runnable lambdaFactory$(TUIRoomEngineJni jni) {
        return new TUIRoomEngineImplLambda26(jni);
    }
}
