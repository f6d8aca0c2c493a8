package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Adapts the pipeline bridge's APICallRespondCallback to the room engine's
 * ExperimentalAPIResponseCallback. When the bridge reports back through onCallback, the error,
 * data and message are passed along with the stored engine and caller callback to
 * TUIRoomEngineImpl.handleExperimentalAPIResponse, which does all interpretation.
 */
final class ExperimentalAPIResponder implements TUIPipelineBridgeDefine.APICallRespondCallback {
    private final TUIRoomEngineImpl                                 engine;
    private final TUIRoomDefine.ExperimentalAPIResponseCallback     callback;

    private ExperimentalAPIResponder(TUIRoomEngineImpl engine, TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onCallback(TUICommonDefine.Error error, String data, String message) {
        // The three bridge values arrive after the two captured ones, so the handler sees engine,
        // callback, error, data, message in that order.
        TUIRoomEngineImpl.handleExperimentalAPIResponse(engine, callback, error, data, message);
    }

    public static TUIPipelineBridgeDefine.APICallRespondCallback create(TUIRoomEngineImpl engine,
                                                TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        return new ExperimentalAPIResponder(engine, callback);
    }
}
