package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Captures an engine, a new room name and an action callback for a later call to the static
 * TUIRoomEngineImpl._lambda$updateRoomNameByAdmin$17.
 */
final class UpdateRoomNameByAdminTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String roomName;
    private final TUIRoomDefine.ActionCallback callback;

    private UpdateRoomNameByAdminTask(TUIRoomEngineImpl engine, String roomName, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.roomName = roomName;
        this.callback = callback;
    }

    public final void run() {
        // The name is forwarded exactly as given. Empty or null strings are not filtered here, and
        // any checks happen, if at all, in the target.
        TUIRoomEngineImpl._lambda$updateRoomNameByAdmin$17(this.engine, this.roomName, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, String roomName, TUIRoomDefine.ActionCallback callback) {
        return new UpdateRoomNameByAdminTask(engine, roomName, callback);
    }
}
