/*
 * Defers turning system audio sharing on or off; no callback is carried, so this task offers no
 * way to learn the outcome of TUIRoomEngineImpl._lambda$enableSystemAudioSharing$30.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class EnableSystemAudioSharingTask implements Runnable {
    private final boolean enable;
    private final TUIRoomEngineImpl engine;

    private EnableSystemAudioSharingTask(TUIRoomEngineImpl engine, boolean enable) {
        this.engine = engine;
        this.enable = enable;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$enableSystemAudioSharing$30(this.engine, this.enable);
    }

    public static Runnable create(TUIRoomEngineImpl engine, boolean enable) {
        return new EnableSystemAudioSharingTask(engine, enable);
    }
}
