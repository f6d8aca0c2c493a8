/*
 * Counterpart of AddObserverTask. The create factory captures the engine and an observer, and run
 * passes both to TUIRoomEngineImpl._lambda$removeObserver$2 when the task executes.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

final class RemoveObserverTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomObserver observer;

    private RemoveObserverTask(TUIRoomEngineImpl engine, TUIRoomObserver observer) {
        this.engine = engine;
        this.observer = observer;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$removeObserver$2(engine, observer);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomObserver observer) {
        return new RemoveObserverTask(engine, observer);
    }
}
