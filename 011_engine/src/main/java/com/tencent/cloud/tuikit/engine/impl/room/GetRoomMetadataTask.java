package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

/**
 * Defers a metadata lookup by capturing an engine, a list of keys and a metadata callback. It
 * passes all three to the static TUIRoomEngineImpl._lambda$getRoomMetadata$20 when run.
 */
final class GetRoomMetadataTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    /**
     * A raw List, stored by reference and not copied. Keys added or removed after create are seen
     * by the target at run time, and an empty or null list is passed on unchecked.
     */
    private final List keys;
    private final TUIRoomDefine.GetRoomMetadataCallback callback;

    private GetRoomMetadataTask(TUIRoomEngineImpl engine, List keys, TUIRoomDefine.GetRoomMetadataCallback callback) {
        this.engine = engine;
        this.keys = keys;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$getRoomMetadata$20(this.engine, this.keys, this.callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, List keys, TUIRoomDefine.GetRoomMetadataCallback callback) {
        return new GetRoomMetadataTask(engine, keys, callback);
    }
}
