/*
 * Packs an engine, a request id and a callback into a Runnable so the call to
 * TUIRoomEngineImpl._lambda$cancelRequest$54 can be handed off and run later. The constructor is
 * private, so create is the only way to build one.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class CancelRequestRunnable implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String requestId;
    private final TUIRoomDefine.ActionCallback callback;

    private CancelRequestRunnable(TUIRoomEngineImpl engine, String requestId,
            TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.requestId = requestId;
        this.callback = callback;
    }

    /**
     * Each run makes the call again with the same three values.
     */
    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$cancelRequest$54(engine, requestId, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String requestId,
            TUIRoomDefine.ActionCallback callback) {
        return new CancelRequestRunnable(engine, requestId, callback);
    }
}
