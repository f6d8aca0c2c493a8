/*
 * Holds an engine, a request id, an agree flag and a completion callback, and on run() forwards
 * them to TUIRoomEngineImpl.runResponseRemoteRequest. One instance answers one request with one
 * fixed choice, since every field is final and set in the private constructor.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class ResponseRemoteRequestRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final String                            requestId;
    private final boolean                           agree;
    private final TUIRoomDefine.ActionCallback      callback;

    private ResponseRemoteRequestRunnable(TUIRoomEngineImpl engine, String requestId, boolean agree,
                                          TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.requestId = requestId;
        // Passed through unchanged; both true and false take the same path here, and only the
        // receiving method acts on the value.
        this.agree = agree;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runResponseRemoteRequest(engine, requestId, agree, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String requestId, boolean agree,
                                  TUIRoomDefine.ActionCallback callback) {
        return new ResponseRemoteRequestRunnable(engine, requestId, agree, callback);
    }
}
