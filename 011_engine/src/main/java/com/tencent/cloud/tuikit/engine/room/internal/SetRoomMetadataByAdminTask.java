/*
 * Wraps an admin metadata write as a Runnable. The create factory captures the engine, a raw
 * HashMap of metadata and an ActionCallback, and run forwards them to
 * TUIRoomEngineImpl._lambda$setRoomMetadataByAdmin$15.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.HashMap;

final class SetRoomMetadataByAdminTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final HashMap metadata;
    private final TUIRoomDefine.ActionCallback callback;

    private SetRoomMetadataByAdminTask(TUIRoomEngineImpl engine, HashMap metadata,
                                       TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        // The map is stored by reference, not copied, so entries the caller adds or removes before
        // run are the ones forwarded.
        this.metadata = metadata;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$setRoomMetadataByAdmin$15(engine, metadata, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, HashMap metadata,
                                  TUIRoomDefine.ActionCallback callback) {
        return new SetRoomMetadataByAdminTask(engine, metadata, callback);
    }
}
