/*
 * Stand-in for the native side of TUIRoomDeviceManagerImpl (a Robolectric shadow over
 * NativeEngineState): the device manager acts on its engine's media SDK instance.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineJni;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.trtc.TRTCCloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUIRoomDeviceManagerImpl.class, isInAndroidSdk = false)
public class ShadowTUIRoomDeviceManagerImpl {

    @Implementation
    protected static void nativeSwitchCamera(long nativeDeviceManager, boolean frontCamera) {
        Pipeline pipeline = NativeEngineState.pipeline(nativeDeviceManager);
        TRTCCloud trtcCloud = pipeline == null ? null : ((TUIRoomEngineJni) pipeline.engine).getTRTCCloud();
        if (trtcCloud != null) {
            trtcCloud.getDeviceManager().switchCamera(frontCamera);
        }
    }
}
