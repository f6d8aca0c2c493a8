/*
 * Stand-in for the native side of TUISongListManagerJni (a Robolectric shadow over
 * NativeEngineState): no native is implemented yet; the song list goes through the room bridge to
 * handleApi below.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;

import org.json.JSONArray;
import org.robolectric.annotation.Implements;

@Implements(value = TUISongListManagerJni.class, isInAndroidSdk = false)
public class ShadowTUISongListManagerJni {

    /** Room-pipeline APIs of the bridge that belong to this manager; none yet. */
    public static boolean handleApi(Pipeline pipeline, String api, JSONArray params,
                                    NativeEngineState.Responder responder) {
        return false;
    }
}
