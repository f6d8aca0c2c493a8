/*
 * Defers a gravity-sensor toggle: create stores the engine and the enable flag, and run passes
 * both to TUIRoomEngineImpl._lambda$enableGravitySensor$29.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class EnableGravitySensorTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean           enable;

    private EnableGravitySensorTask(TUIRoomEngineImpl engine, boolean enable) {
        this.engine = engine;
        this.enable = enable;
    }

    @Override
    public void run() {
        // The flag is fixed at construction, so one task always forwards the same value.
        TUIRoomEngineImpl._lambda$enableGravitySensor$29(engine, enable);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean enable) {
        return new EnableGravitySensorTask(engine, enable);
    }
}
