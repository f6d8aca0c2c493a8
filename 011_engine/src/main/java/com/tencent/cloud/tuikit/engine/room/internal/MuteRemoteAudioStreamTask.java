/*
 * Defers muting or unmuting one remote user's audio stream: create captures the user ID and the
 * boolean, and run passes them with the engine to a static method.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

final class MuteRemoteAudioStreamTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final boolean mute;
    private final String userId;

    private MuteRemoteAudioStreamTask(TUIRoomEngineImpl engine, String userId, boolean mute) {
        this.engine = engine;
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        // No callback is carried, so this task reports no result.
        TUIRoomEngineImpl._lambda$muteRemoteAudioStream$33(this.engine, this.userId, this.mute);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, boolean mute) {
        return new MuteRemoteAudioStreamTask(engine, userId, mute);
    }
}
