/*
 * Bundles an engine, a remote user ID and a mute flag into a Runnable whose run forwards them to
 * TUIRoomEngineImpl._lambda$muteRemoteAudioStream$39.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

final class MuteRemoteAudioStreamTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String            userId;
    private final boolean           mute;

    private MuteRemoteAudioStreamTask(TUIRoomEngineImpl engine, String userId, boolean mute) {
        this.engine = engine;
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        // No callback is captured, so this task reports nothing back, and both flag values go to
        // the same method.
        TUIRoomEngineImpl._lambda$muteRemoteAudioStream$39(engine, userId, mute);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId, boolean mute) {
        return new MuteRemoteAudioStreamTask(engine, userId, mute);
    }
}
