/*
 * Packages the binding of a remote user's video stream to a view as a Runnable. The create factory
 * captures the engine, user id, stream type and view, and run forwards them unchanged to
 * TUIRoomEngineImpl._lambda$setRemoteVideoView$19.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class SetRemoteVideoViewTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String userId;
    private final TUIRoomDefine.VideoStreamType type;
    private final TUIVideoView view;

    private SetRemoteVideoViewTask(TUIRoomEngineImpl engine, String userId,
                                   TUIRoomDefine.VideoStreamType type, TUIVideoView view) {
        this.engine = engine;
        this.userId = userId;
        this.type = type;
        this.view = view;
    }

    @Override
    public void run() {
        // The user id is passed on exactly as given, and this class does no null or empty check on
        // it or on the view.
        TUIRoomEngineImpl._lambda$setRemoteVideoView$19(engine, userId, type, view);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String userId,
                                  TUIRoomDefine.VideoStreamType type, TUIVideoView view) {
        return new SetRemoteVideoViewTask(engine, userId, type, view);
    }
}
