/*
 * Packages a screen-sharing start as a Runnable. The create factory captures only the engine, and
 * run passes it to TUIRoomEngineImpl._lambda$startScreenSharing$25.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class StartScreenSharingTask implements Runnable {
    private final TUIRoomEngineImpl engine;

    private StartScreenSharingTask(TUIRoomEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$startScreenSharing$25(engine);
    }

    public static Runnable create(TUIRoomEngineImpl engine) {
        return new StartScreenSharingTask(engine);
    }
}
