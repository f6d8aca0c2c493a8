/*
 * Captures an engine, a parameter string and a response callback so the call to
 * TUIRoomEngineImpl.runCallExperimentalAPI can be queued as a Runnable and made later. Nothing is
 * parsed or checked here; the string and callback go through exactly as given.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class CallExperimentalAPIRunnable implements Runnable {
    private final TUIRoomEngineImpl                                 engine;
    private final String                                            params;
    private final TUIRoomDefine.ExperimentalAPIResponseCallback     callback;

    private CallExperimentalAPIRunnable(TUIRoomEngineImpl engine, String params,
                                        TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        this.engine = engine;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        // run() returns nothing, so the captured callback is the route by which the forwarded call
        // can report back.
        TUIRoomEngineImpl.runCallExperimentalAPI(engine, params, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String params,
                                  TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        return new CallExperimentalAPIRunnable(engine, params, callback);
    }
}
