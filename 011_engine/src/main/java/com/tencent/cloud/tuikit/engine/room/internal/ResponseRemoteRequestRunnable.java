/*
 * Defers an answer to the request named by requestId. create captures the engine, the id, the
 * agree flag and the callback, and run passes them to
 * TUIRoomEngineImpl._lambda$responseRemoteRequest$55.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class ResponseRemoteRequestRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String requestId;
    private final boolean agree;
    private final TUIRoomDefine.ActionCallback callback;

    private ResponseRemoteRequestRunnable(TUIRoomEngineImpl engine, String requestId, boolean agree,
            TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.requestId = requestId;
        this.agree = agree;
        this.callback = callback;
    }

    /**
     * Agreeing and refusing share this one path; only the boolean differs.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$responseRemoteRequest$55(engine, requestId, agree, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String requestId, boolean agree,
            TUIRoomDefine.ActionCallback callback) {
        return new ResponseRemoteRequestRunnable(engine, requestId, agree, callback);
    }
}
