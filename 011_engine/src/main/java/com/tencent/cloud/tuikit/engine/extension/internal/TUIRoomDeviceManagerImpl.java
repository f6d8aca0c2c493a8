package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager;
import com.tencent.liteav.base.annotations.JNINamespace;

/**
 * Forwards device calls to the native device manager that the room engine handed out; a zero
 * handle makes every call a no-op.
 */
@JNINamespace("tuikit::extension")
public class TUIRoomDeviceManagerImpl extends TUIRoomDeviceManager {
    private final long mNativeDeviceManager;

    public TUIRoomDeviceManagerImpl(long nativeDeviceManager) {
        mNativeDeviceManager = nativeDeviceManager;
    }

    @Override
    public void switchCamera(boolean frontCamera) {
        if (mNativeDeviceManager == 0) {
            return;
        }
        nativeSwitchCamera(mNativeDeviceManager, frontCamera);
    }

    private static native void nativeSwitchCamera(long nativeDeviceManager, boolean frontCamera);
}
