package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

/**
 * Carries the room password for _lambda$updateRoomPasswordByAdmin$19. The string stays referenced
 * by this object for as long as the task itself can be reached.
 */
final class TUIRoomEngineImplLambda19 implements Runnable {
    private final TUIRoomEngineImpl engine;
    private final String password;
    private final TUIRoomDefine.ActionCallback callback;

    private TUIRoomEngineImplLambda19(TUIRoomEngineImpl engine, String password, TUIRoomDefine.ActionCallback callback) {
        this.engine = engine;
        this.password = password;
        this.callback = callback;
    }

    public final void run() {
        TUIRoomEngineImpl._lambda$updateRoomPasswordByAdmin$19(this.engine, this.password, this.callback);
    }

    public static Runnable lambdaFactory$(TUIRoomEngineImpl engine, String password, TUIRoomDefine.ActionCallback callback) {
        return new TUIRoomEngineImplLambda19(engine, password, callback);
    }
}
