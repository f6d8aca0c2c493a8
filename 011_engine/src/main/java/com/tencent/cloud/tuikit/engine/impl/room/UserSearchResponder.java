/*
 * Adapts the pipeline bridge's APICallRespondCallback to the room engine's UserSearchCallback.
 * When the bridge calls onCallback, its error, data and message strings are passed together with
 * the stored engine and caller callback to TUIRoomEngineImpl.handleUserSearchCallback, which does
 * all decoding and reporting.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class UserSearchResponder implements TUIPipelineBridgeDefine.APICallRespondCallback {
    private final TUIRoomEngineImpl                 engine;
    private final TUIRoomDefine.UserSearchCallback  callback;

    private UserSearchResponder(TUIRoomEngineImpl engine, TUIRoomDefine.UserSearchCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onCallback(TUICommonDefine.Error error, String data, String message) {
        // Nothing is inspected here; an error, null data or empty message all reach the handler in
        // the same call.
        TUIRoomEngineImpl.handleUserSearchCallback(engine, callback, error, data, message);
    }

    public static TUIPipelineBridgeDefine.APICallRespondCallback create(TUIRoomEngineImpl engine,
                                                                        TUIRoomDefine.UserSearchCallback callback) {
        return new UserSearchResponder(engine, callback);
    }
}
