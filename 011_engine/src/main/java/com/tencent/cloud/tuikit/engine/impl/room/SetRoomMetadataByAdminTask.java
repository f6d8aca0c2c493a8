package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.HashMap;

/**
 * Defers a call to the static TUIRoomEngineImpl._lambda$setRoomMetadataByAdmin$21 with a captured
 * engine, metadata map and action callback.
 */
final class SetRoomMetadataByAdminTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    /**
     * A raw HashMap held by reference and not copied. Entries put into or removed from the map
     * after create are what the target sees when the task runs.
     */
    private final HashMap metadata;
    private final TUIRoomDefine.ActionCallback callback;

    private SetRoomMetadataByAdminTask(TUIRoomEngineImpl engine, HashMap metadata, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.metadata = metadata;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$setRoomMetadataByAdmin$21(this.engine, this.metadata, this.callback);
    }

    /**
     * An empty or null map is accepted here and forwarded without inspection.
     */
    public static Runnable create(TUIRoomEngineImpl engine, HashMap metadata, TUIRoomDefine.ActionCallback callback) {
        return new SetRoomMetadataByAdminTask(engine, metadata, callback);
    }
}
