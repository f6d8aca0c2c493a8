/*
 * Stand-in for the native side of TUIPipelineBridge (a Robolectric shadow). A bridge creates the
 * pipeline record that its engine's Jni then joins. callAPI hands the API to the handlers of the
 * pipeline's type (each in the shadow file of the part that owns the API) and answers through the
 * bridge's own callback; an API nobody handles fails with FAILED. emit() delivers a pipeline event
 * to the bridge's observers, as the native library does.
 */
package com.tencent.cloud.tuikit.engine.impl.pipelinebridge;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.internal.ShadowTUILiveListManagerJni;
import com.tencent.cloud.tuikit.engine.extension.internal.ShadowTUISongListManagerJni;
import com.tencent.cloud.tuikit.engine.impl.call.ShadowTUICallEngineJni;
import com.tencent.cloud.tuikit.engine.impl.room.ShadowTUIRoomEngineJni;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.ApiHandler;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUIPipelineBridge.class, isInAndroidSdk = false)
public class ShadowTUIPipelineBridge {
    private static final ApiHandler[] ROOM_API_HANDLERS = {
            ShadowTUIRoomEngineJni::handleApi,
            ShadowTUILiveListManagerJni::handleApi,
            ShadowTUISongListManagerJni::handleApi,
    };
    private static final ApiHandler[] CALL_API_HANDLERS = {
            ShadowTUICallEngineJni::handleApi,
    };

    @Implementation
    protected static long nativeCreatePipelineBridge(TUIPipelineBridge pipelineBridge, int pipelineType,
                                                     boolean createdBySharedInstance) {
        Pipeline pipeline = NativeEngineState.newPipeline(pipelineType);
        pipeline.bridge = pipelineBridge;
        return pipeline.handle;
    }

    @Implementation
    protected static void nativeDestroyPipelineBridge(long nativePipelineBridge) {
        NativeEngineState.dropHandle(nativePipelineBridge);
    }

    @Implementation
    protected static String nativeCallAPI(long nativePipelineBridge, String apiName, String jsonParam,
                                          TUIPipelineBridge.APICallRespondCallback callback) {
        NativeEngineState.Responder responder = (code, message, jsonData) -> {
            if (callback != null) {
                callback.onCallback(code, message, jsonData);
            }
        };
        Pipeline pipeline = NativeEngineState.pipeline(nativePipelineBridge);
        JSONArray params;
        try {
            params = new JSONArray(jsonParam == null ? "[]" : jsonParam);
        } catch (JSONException e) {
            responder.respond(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), "params are not a JSON array", "");
            return "";
        }
        if (pipeline != null) {
            ApiHandler[] handlers = pipeline.type == NativeEngineState.PIPELINE_CALL ? CALL_API_HANDLERS : ROOM_API_HANDLERS;
            for (ApiHandler handler : handlers) {
                if (handler.handle(pipeline, apiName, params, responder)) {
                    return "";
                }
            }
        }
        responder.respond(TUICommonDefine.Error.FAILED.getValue(), "unsupported api: " + apiName, "");
        return "";
    }

    /** Delivers a pipeline event (name plus positional JSON parameters) to the bridge's observers. */
    public static void emit(Pipeline pipeline, String eventName, JSONArray params) {
        if (pipeline.bridge != null) {
            ((TUIPipelineBridge) pipeline.bridge).onReceiveEventFromPipeline(eventName, params.toString());
        }
    }
}
