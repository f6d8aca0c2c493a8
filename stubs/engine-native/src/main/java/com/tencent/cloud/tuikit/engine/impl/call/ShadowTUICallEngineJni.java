/*
 * Stand-in for the native side of TUICallEngineJni (a Robolectric shadow over NativeEngineState):
 * the call pipeline joins the record its bridge created. Every call API goes through the Call
 * pipeline bridge to handleApi below; none is implemented yet, so they fail with FAILED.
 */
package com.tencent.cloud.tuikit.engine.impl.call;

import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUICallEngineJni.class, isInAndroidSdk = false)
public class ShadowTUICallEngineJni {

    /** Call-pipeline APIs of the bridge (login, call, accept, hangup, ...); none yet. */
    public static boolean handleApi(Pipeline pipeline, String api, JSONArray params,
                                    NativeEngineState.Responder responder) {
        return false;
    }

    @Implementation
    protected static long nativeCreatePipeline(TUICallEngineJni jniCallEngine, long nativePipelineBridge) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipelineBridge);
        if (pipeline == null) {
            pipeline = NativeEngineState.newPipeline(NativeEngineState.PIPELINE_CALL);
        }
        pipeline.engine = jniCallEngine;
        return NativeEngineState.alias(pipeline);
    }

    @Implementation
    protected static void nativeDestroyPipeline(long nativeTUICallEngineJni) {
        Pipeline pipeline = NativeEngineState.pipeline(nativeTUICallEngineJni);
        if (pipeline != null) {
            NativeEngineState.destroy(pipeline);
        }
    }
}
