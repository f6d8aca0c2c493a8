/*
 * Packages the binding of a local video view as a Runnable and forwards the engine and view to
 * TUIRoomEngineImpl._lambda$setLocalVideoView$17 on run.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.common.TUIVideoView;

final class SetLocalVideoViewTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIVideoView view;

    private SetLocalVideoViewTask(TUIRoomEngineImpl engine, TUIVideoView view) {
        this.engine = engine;
        // The view is strongly referenced until the task is discarded, so it stays reachable while
        // the task is pending.
        this.view = view;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$setLocalVideoView$17(engine, view);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIVideoView view) {
        return new SetLocalVideoViewTask(engine, view);
    }
}
