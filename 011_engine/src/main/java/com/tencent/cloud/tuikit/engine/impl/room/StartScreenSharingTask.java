/*
 * Captures only the engine and, on run, calls TUIRoomEngineImpl._lambda$startScreenSharing$31 with
 * it; StopScreenSharingTask has the same shape.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class StartScreenSharingTask implements Runnable {
    private final TUIRoomEngineImpl engine;

    private StartScreenSharingTask(TUIRoomEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$startScreenSharing$31(engine);
    }

    public static Runnable create(TUIRoomEngineImpl engine) {
        return new StartScreenSharingTask(engine);
    }
}
