/*
 * Wraps an engine and an observer so the call to TUIRoomEngineImpl.runAddObserver is put off until
 * run() is invoked, and runs on whichever thread invokes it rather than the one that built it.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

final class AddObserverRunnable implements Runnable {
    private final TUIRoomEngineImpl     engine;
    private final TUIRoomObserver       observer;

    private AddObserverRunnable(TUIRoomEngineImpl engine, TUIRoomObserver observer) {
        this.engine = engine;
        this.observer = observer;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl.runAddObserver(engine, observer);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomObserver observer) {
        return new AddObserverRunnable(engine, observer);
    }
}
