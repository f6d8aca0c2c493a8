/*
 * Holds an engine, a request id and a completion callback, and on run() passes all three unchanged
 * to TUIRoomEngineImpl.runCancelRequest, letting the cancel step wait in a queue until a thread
 * executes it.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class CancelRequestRunnable implements Runnable {
    private final TUIRoomEngineImpl                 engine;
    private final String                            requestId;
    private final TUIRoomDefine.ActionCallback      callback;

    private CancelRequestRunnable(TUIRoomEngineImpl engine, String requestId, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.requestId = requestId;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runCancelRequest(engine, requestId, callback);
    }

    /**
     * The constructor is private, so this factory is the only way to build one, and callers see
     * the result only as a Runnable.
     */
    public static Runnable create(TUIRoomEngineImpl engine, String requestId, TUIRoomDefine.ActionCallback callback) {
        return new CancelRequestRunnable(engine, requestId, callback);
    }
}
