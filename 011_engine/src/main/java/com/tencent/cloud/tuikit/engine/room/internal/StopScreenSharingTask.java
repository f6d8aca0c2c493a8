/*
 * Packages a screen-sharing stop as a Runnable. The create factory captures only the engine, and
 * run passes it to TUIRoomEngineImpl._lambda$stopScreenSharing$26.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class StopScreenSharingTask implements Runnable {
    private final TUIRoomEngineImpl engine;

    private StopScreenSharingTask(TUIRoomEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$stopScreenSharing$26(engine);
    }

    public static Runnable create(TUIRoomEngineImpl engine) {
        return new StopScreenSharingTask(engine);
    }
}
