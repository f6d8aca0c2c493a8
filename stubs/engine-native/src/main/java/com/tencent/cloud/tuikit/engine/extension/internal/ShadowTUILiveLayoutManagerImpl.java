/*
 * Stand-in for the native side of TUILiveLayoutManagerImpl (a Robolectric shadow over
 * NativeEngineState): keeps a room's mix layout and tells the engines in that room.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import static com.tencent.cloud.tuikit.engine.extension.internal.ExtensionNatives.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUILiveLayoutManagerImpl.class, isInAndroidSdk = false)
public class ShadowTUILiveLayoutManagerImpl {
    private static final String OBSERVER = "liveLayoutManager";
    private static final String LAYOUT   = "liveLayout";
    private static final String CALLBACK =
            "com.tencent.cloud.tuikit.engine.extension.internal.TUILiveLayoutManagerImpl$ActionCallbackJni";

    @Implementation
    protected static void nativeSetObserver(long nativeLiveLayoutManagerJni, Object observer) {
        ExtensionNatives.setObserver(nativeLiveLayoutManagerJni, OBSERVER, observer);
    }

    @Implementation
    protected static void nativeSetLiveStreamLayoutInfo(long nativeLiveLayoutManagerJni, String roomId, String layoutInfo,
                                                        @ClassName(CALLBACK) Object callback) {
        Room room = NativeEngineState.room(roomId);
        if (room == null) {
            call(callback, "onError", TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "room does not exist");
            return;
        }
        room.extra.put(LAYOUT, layoutInfo);
        call(callback, "onSuccess");
        ExtensionNatives.notify(NativeEngineState.pipelinesInRoom(roomId, NativeEngineState.PIPELINE_ROOM), OBSERVER,
                manager -> call(manager, "onLiveVideoLayoutChanged", roomId, layoutInfo));
    }
}
