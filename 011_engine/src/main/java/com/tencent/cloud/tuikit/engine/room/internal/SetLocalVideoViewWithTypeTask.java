/*
 * Packages the binding of a local video view for a given stream type as a Runnable. The create
 * factory captures the engine, type and view, and run forwards them to
 * TUIRoomEngineImpl._lambda$setLocalVideoView$16.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

final class SetLocalVideoViewWithTypeTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final TUIRoomDefine.VideoStreamType type;
    private final TUIVideoView view;

    private SetLocalVideoViewWithTypeTask(TUIRoomEngineImpl engine, TUIRoomDefine.VideoStreamType type, TUIVideoView view) {
        this.engine = engine;
        this.type = type;
        this.view = view;
    }

    @Override
    public void run() {
        // The type comes before the view in the constructor, in create and in this call, so the
        // three signatures must be changed together.
        TUIRoomEngineImpl._lambda$setLocalVideoView$16(engine, type, view);
    }

    public static Runnable create(TUIRoomEngineImpl engine, TUIRoomDefine.VideoStreamType type, TUIVideoView view) {
        return new SetLocalVideoViewWithTypeTask(engine, type, view);
    }
}
