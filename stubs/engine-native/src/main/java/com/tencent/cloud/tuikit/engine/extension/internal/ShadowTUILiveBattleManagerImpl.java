/*
 * Stand-in for the native side of TUILiveBattleManagerImpl (a Robolectric shadow over
 * NativeEngineState): no native is implemented yet, so they return 0/null and call nothing.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import org.robolectric.annotation.Implements;

@Implements(value = TUILiveBattleManagerImpl.class, isInAndroidSdk = false)
public class ShadowTUILiveBattleManagerImpl {
}
