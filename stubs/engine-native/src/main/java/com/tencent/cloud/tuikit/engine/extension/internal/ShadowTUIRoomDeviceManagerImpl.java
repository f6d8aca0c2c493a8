/*
 * Stand-in for the native side of TUIRoomDeviceManagerImpl (a Robolectric shadow over
 * NativeEngineState): switchCamera goes to the device manager of the engine's media SDK instance.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.impl.room.ShadowTUIRoomEngineJni;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUIRoomDeviceManagerImpl.class, isInAndroidSdk = false)
public class ShadowTUIRoomDeviceManagerImpl {
    @Implementation
    protected static void nativeSwitchCamera(long nativeDeviceManager, boolean frontCamera) {
        Pipeline pipeline = NativeEngineState.pipeline(nativeDeviceManager);
        if (pipeline != null) {
            ShadowTUIRoomEngineJni.trtcCloudOf(pipeline).getDeviceManager().switchCamera(frontCamera);
        }
    }
}
