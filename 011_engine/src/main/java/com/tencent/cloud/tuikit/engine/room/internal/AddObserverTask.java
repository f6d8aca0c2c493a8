/*
 * Packages an observer registration as a Runnable. The create factory captures the engine and
 * observer, and run later passes both to TUIRoomEngineImpl._lambda$addObserver$1, so nothing
 * happens until the task is executed.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

final class AddObserverTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomObserver observer;

    private AddObserverTask(TUIRoomEngineImpl engine, TUIRoomObserver observer) {
        this.engine = engine;
        this.observer = observer;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$addObserver$1(engine, observer);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomObserver observer) {
        return new AddObserverTask(engine, observer);
    }
}
