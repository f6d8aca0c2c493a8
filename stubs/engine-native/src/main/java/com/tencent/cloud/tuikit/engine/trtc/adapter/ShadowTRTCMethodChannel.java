/*
 * Stand-in for the native side of TRTCMethodChannel (a Robolectric shadow): the nativeOn* event
 * forwards; none is implemented yet, so they do nothing.
 */
package com.tencent.cloud.tuikit.engine.trtc.adapter;

import org.robolectric.annotation.Implements;

@Implements(value = TRTCMethodChannel.class, isInAndroidSdk = false)
public class ShadowTRTCMethodChannel {
}
