/*
 * Wraps an engine and an observer so the call to TUIRoomEngineImpl.runRemoveObserver is put off
 * until run() is invoked, and runs on whichever thread invokes it rather than the one that built
 * it.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

final class RemoveObserverRunnable implements Runnable {
    private final TUIRoomEngineImpl     engine;
    private final TUIRoomObserver       observer;

    private RemoveObserverRunnable(TUIRoomEngineImpl engine, TUIRoomObserver observer) {
        this.engine = engine;
        this.observer = observer;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runRemoveObserver(engine, observer);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomObserver observer) {
        return new RemoveObserverRunnable(engine, observer);
    }
}
