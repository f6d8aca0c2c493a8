/*
 * Packages a gravity-sensor toggle as a Runnable. The enabled flag is fixed when create is called,
 * and run forwards it with the engine to TUIRoomEngineImpl._lambda$enableGravitySensor$23.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class EnableGravitySensorTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean enabled;

    private EnableGravitySensorTask(TUIRoomEngineImpl engine, boolean enabled) {
        this.engine = engine;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$enableGravitySensor$23(engine, enabled);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean enabled) {
        return new EnableGravitySensorTask(engine, enabled);
    }
}
