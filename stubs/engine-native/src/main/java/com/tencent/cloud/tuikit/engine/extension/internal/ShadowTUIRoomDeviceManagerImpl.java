/*
 * Stand-in for the native side of TUIRoomDeviceManagerImpl (a Robolectric shadow over
 * NativeEngineState): no native is implemented yet, so they return 0/null and call nothing.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import org.robolectric.annotation.Implements;

@Implements(value = TUIRoomDeviceManagerImpl.class, isInAndroidSdk = false)
public class ShadowTUIRoomDeviceManagerImpl {
}
