/*
 * The call engine's public API: one-to-one and group audio/video calls. Apps get the engine with
 * createInstance; every method is implemented by TUICallEngineImpl.
 */
package com.tencent.cloud.tuikit.engine.call;

import android.content.Context;

import com.tencent.cloud.tuikit.engine.call.TUICallDefine.CallParams;
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.MediaType;
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.RecentCallsFilter;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.AudioPlaybackDevice;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Callback;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Camera;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.PlayCallback;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.RoomId;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.ValueCallback;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.VideoEncoderParams;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.VideoRenderParams;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.impl.call.TUICallEngineImpl;
import com.tencent.trtc.TRTCCloud;

import java.util.List;

/**
 * Only createInstance has a body; every other member is abstract, so all behaviour comes from
 * whatever object TUICallEngineImpl.createInstance returns.
 */
public abstract class TUICallEngine {

    /**
     * Passes the context straight to TUICallEngineImpl.createInstance and returns its result
     * unchanged; this method adds no checks or caching of its own.
     */
    public static TUICallEngine createInstance(Context context) {
        return TUICallEngineImpl.createInstance(context);
    }

    public abstract void addObserver(TUICallObserver observer);

    public abstract void removeObserver(TUICallObserver observer);

    /**
     * Takes the app ID, user ID and user signature together; the outcome is reported only through
     * the callback, as the method returns nothing.
     */
    public abstract void init(int sdkAppId, String userId, String userSig, Callback callback);

    /**
     * This overload takes an explicit RoomId, while the next one takes none; both report through
     * the same Callback type.
     */
    public abstract void call(RoomId roomId, String userId, MediaType callMediaType, CallParams params, Callback callback);

    public abstract void call(String userId, MediaType callMediaType, CallParams params, Callback callback);

    /**
     * Group calls likewise come with and without a RoomId; calls below takes a user list with no
     * group ID at all.
     */
    public abstract void groupCall(RoomId roomId, String groupId, List<String> userIdList, MediaType mediaType, CallParams params, Callback callback);

    public abstract void groupCall(String groupId, List<String> userIdList, MediaType callMediaType, CallParams params, Callback callback);

    public abstract void calls(List<String> userIdList, MediaType callMediaType, CallParams params, Callback callback);

    public abstract void accept(Callback callback);

    public abstract void reject(Callback callback);

    public abstract void hangup(Callback callback);

    public abstract void ignore(Callback callback);

    public abstract void join(String callId, Callback callback);

    /**
     * Unlike most methods here, the result is a typed list of strings delivered through
     * ValueCallback.
     */
    public abstract void inviteUser(List<String> userIdList, CallParams params, ValueCallback<List<String>> callback);

    public abstract void joinInGroupCall(RoomId roomId, String groupId, MediaType callMediaType, Callback callback);

    /**
     * Returns nothing and takes no callback, so a caller gets no direct result from this method.
     */
    public abstract void switchCallMediaType(MediaType callMediaType);

    /**
     * Remote video is bound per user ID to the given view; it reports through PlayCallback rather
     * than Callback.
     */
    public abstract void startRemoteView(String userId, TUIVideoView videoView, PlayCallback callback);

    public abstract void stopRemoteView(String userId);

    public abstract void openCamera(Camera camera, TUIVideoView videoView, Callback callback);

    public abstract void closeCamera();

    public abstract void switchCamera(Camera camera);

    public abstract void openMicrophone(Callback callback);

    public abstract void closeMicrophone();

    public abstract void selectAudioPlaybackDevice(AudioPlaybackDevice audioPlaybackDevice);

    public abstract void setSelfInfo(String nickname, String avatar, Callback callback);

    public abstract void enableMultiDeviceAbility(boolean enable, Callback callback);

    public abstract void queryOfflineCall();

    /**
     * The ValueCallback here is raw, so the signature does not fix what type onSuccess receives.
     */
    public abstract void deleteRecordCalls(List<String> callIdList, ValueCallback callback);

    /**
     * RecentCallsFilter declares no fields, so a filter instance carries no criteria of its own.
     */
    public abstract void queryRecentCalls(RecentCallsFilter filter, ValueCallback callback);

    public abstract void setVideoRenderParams(String userId, VideoRenderParams params, Callback callback);

    public abstract void setVideoEncoderParams(VideoEncoderParams params, Callback callback);

    public abstract void setBeautyLevel(float beautyLevel, Callback callback);

    public abstract void setBlurBackground(int level, Callback callback);

    public abstract void setVirtualBackground(String imagePath, Callback callback);

    /**
     * Hands out the underlying TRTCCloud object, giving callers direct access to the media SDK
     * beneath this API.
     */
    public abstract TRTCCloud getTRTCCloudInstance();

    /**
     * Takes a single JSON string and returns nothing.
     */
    public abstract void callExperimentalAPI(String jsonStr);
}
