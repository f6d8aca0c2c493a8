/*
 * Carries just the engine and, when run, passes it to
 * TUIRoomEngineImpl._lambda$stopScreenSharing$32; there is no callback, so this task does not
 * report the outcome.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class StopScreenSharingTask implements Runnable {
    private final TUIRoomEngineImpl engine;

    private StopScreenSharingTask(TUIRoomEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$stopScreenSharing$32(engine);
    }

    public static Runnable create(TUIRoomEngineImpl engine) {
        return new StopScreenSharingTask(engine);
    }
}
