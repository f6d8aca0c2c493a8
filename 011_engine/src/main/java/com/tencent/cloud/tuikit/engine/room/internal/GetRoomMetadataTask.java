/*
 * Wraps a metadata read as a Runnable. The create factory captures the engine, a raw List of keys
 * and the callback, and run forwards all three to TUIRoomEngineImpl._lambda$getRoomMetadata$14.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

final class GetRoomMetadataTask implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final List keys;
    private final TUIRoomDefine.GetRoomMetadataCallback callback;

    private GetRoomMetadataTask(TUIRoomEngineImpl engine, List keys,
                                TUIRoomDefine.GetRoomMetadataCallback callback) {
        this.engine = engine;
        // The list reference is kept as given rather than copied, so changes the caller makes to
        // it before run are what the task forwards.
        this.keys = keys;
        this.callback = callback;
    }

    @Override
    public void run() {
        TUIRoomEngineImpl._lambda$getRoomMetadata$14(engine, keys, callback);
    }

    public static Runnable create(TUIRoomEngineImpl engine, List keys,
                                  TUIRoomDefine.GetRoomMetadataCallback callback) {
        return new GetRoomMetadataTask(engine, keys, callback);
    }
}
