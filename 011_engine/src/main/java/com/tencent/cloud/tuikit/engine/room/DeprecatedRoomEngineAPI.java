/*
 * Declares deprecated room-engine operations that a concrete engine must implement: seat moves by
 * an admin or the user, answering a remote request, binding the local video view, camera
 * switching, and access to the audio-effect, beauty and device managers. The only code with a body
 * is a static pass-through that hands a JSON string to TUIRoomEngineImpl.
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineImpl;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;

public abstract class DeprecatedRoomEngineAPI {
    @Deprecated
    public abstract void kickUserOffSeatByAdmin(int seatIndex, final String userId,
                                                TUIRoomDefine.ActionCallback  callback);

    @Deprecated
    public abstract void responseRemoteRequest(final String requestId, final boolean agree,
                                               TUIRoomDefine.ActionCallback  callback);

    @Deprecated
    public abstract TUIRoomDefine.Request takeUserOnSeatByAdmin(int seatIndex, final String userId, int timeout,
                                                                TUIRoomDefine.RequestCallback callback);

    @Deprecated
    public abstract TUIRoomDefine.Request takeSeat(int seatIndex, int timeout,
                                                   TUIRoomDefine.RequestCallback callback);

    @Deprecated
    public abstract void setLocalVideoView(TUIRoomDefine.VideoStreamType streamType, TUIVideoView videoView);

    @Deprecated
    public abstract TXAudioEffectManager getAudioEffectManager();

    @Deprecated
    public abstract TXBeautyManager getBeautyManager();

    @Deprecated
    public abstract int switchCamera(boolean frontCamera);

    @Deprecated
    public abstract TXDeviceManager getDeviceManager();

    /**
     * @deprecated Experimental API
     */
    @Deprecated
    public static Object callExperimentalAPI(String jsonStr) {
        // Passes an empty string as the second argument and returns whatever TUIRoomEngineImpl
        // yields, typed only as Object, so callers must cast it themselves.
        return TUIRoomEngineImpl.callExperimentalAPI(jsonStr, "");
    }
}
