/*
 * Stand-in for the native side of TUILiveListManagerJni (a Robolectric shadow over
 * NativeEngineState): no native is implemented yet, so they return 0/null and call nothing;
 * preload goes through the room bridge to handleApi below.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;

import org.json.JSONArray;
import org.robolectric.annotation.Implements;

@Implements(value = TUILiveListManagerJni.class, isInAndroidSdk = false)
public class ShadowTUILiveListManagerJni {

    /** Room-pipeline APIs of the bridge that belong to this manager; none yet. */
    public static boolean handleApi(Pipeline pipeline, String api, JSONArray params,
                                    NativeEngineState.Responder responder) {
        return false;
    }
}
