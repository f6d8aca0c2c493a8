// Stand-in for the media SDK's audio/video cloud: no media flows; it records the calls it gets and
// reports the matching listener events (room entered/left, role switched, camera/mic ready, screen
// capture started/stopped) to the listener set by setListener and to those added by addListener.
// A "writeLog" experimental request is written to the log.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.liteav.transcriber.AITranscriberManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class TRTCCloud {
    private static final String SDK_VERSION = "0.0.0-stand-in";
    private static TRTCCloud sInstance;

    private final TXBeautyManager        mBeautyManager        = new TXBeautyManager();
    private final TXAudioEffectManager   mAudioEffectManager   = new TXAudioEffectManager();
    private final TXDeviceManager        mDeviceManager        = new TXDeviceManager();
    private final AITranscriberManager   mTranscriberManager   = new AITranscriberManager();
    private final Map<String, String>    mExperimentalParams   = new HashMap<>();
    private final List<Object[]>         mCalls                = new ArrayList<>();
    private TRTCCloudListener            mListener;
    private final List<TRTCCloudListener> mListeners          = new ArrayList<>();
    private TRTCCloudDef.TRTCParams      mRoomParams;
    private boolean                      mScreenCapturing;

    /**
     * The context is ignored and no media engine is set up.
     */
    protected TRTCCloud(Context context) {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud(context);
        }
        return sInstance;
    }

    /**
     * A fixed text, not the version of a real SDK build.
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Takes {"api": name, "params": {...}} and keeps the params under the api name; the answer is
     * the stored params of that api, or "" for text that is not such a request.
     */
    public String callExperimentalAPI(String jsonStr) {
        record("callExperimentalAPI", jsonStr);
        try {
            JSONObject request = new JSONObject(jsonStr);
            String api = request.getString("api");
            JSONObject params = request.optJSONObject("params");
            mExperimentalParams.put(api, params == null ? "{}" : params.toString());
            if ("writeLog".equals(api) && params != null) {
                // {"level": android.util.Log priority, "tag": ..., "message": ...}
                Log.println(params.optInt("level", Log.INFO), params.optString("tag", "liteav"),
                        params.optString("message"));
            }
            return mExperimentalParams.get(api);
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void addListener(TRTCCloudListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(TRTCCloudListener listener) {
        mListeners.remove(listener);
    }

    private void fire(Consumer<TRTCCloudListener> event) {
        if (mListener != null) {
            event.accept(mListener);
        }
        new ArrayList<>(mListeners).forEach(event);
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        record("enterRoom", params, scene);
        mRoomParams = params;
        // Always reports 0, whereas the SDK reports the elapsed milliseconds of a successful entry
        // or a negative error code.
        fire(l -> l.onEnterRoom(0));
    }

    public void exitRoom() {
        record("exitRoom");
        if (mRoomParams == null) {
            return;
        }
        mRoomParams = null;
        fire(l -> l.onExitRoom(0));
    }

    public void switchRole(int role) {
        record("switchRole", role);
        fire(l -> l.onSwitchRole(0, ""));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        record("startLocalPreview", frontCamera, view);
        mDeviceManager.switchCamera(frontCamera);
        // Reports the camera ready at once, with no device opened.
        fire(l -> l.onCameraDidReady());
    }

    public void stopLocalPreview() {
        record("stopLocalPreview");
    }

    public void updateLocalView(TXCloudVideoView view) {
        record("updateLocalView", view);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        record("startRemoteView", userId, streamType, view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        record("updateRemoteView", userId, streamType, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        record("stopRemoteView", userId, streamType);
    }

    public void startLocalAudio(int quality) {
        record("startLocalAudio", quality);
        // Reports the microphone ready at once, with no audio device opened.
        fire(l -> l.onMicDidReady());
    }

    public void stopLocalAudio() {
        record("stopLocalAudio");
    }

    public void enableAudioVolumeEvaluation(int interval, boolean enable) {
        record("enableAudioVolumeEvaluation", interval, enable);
    }

    public void muteLocalAudio(boolean mute) {
        record("muteLocalAudio", mute);
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        record("muteLocalVideo", streamType, mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        record("muteRemoteAudio", userId, mute);
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        record("muteRemoteVideoStream", userId, streamType, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        record("muteAllRemoteAudio", mute);
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        record("muteAllRemoteVideoStreams", mute);
    }

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParam,
                                   TRTCCloudDef.TRTCScreenShareParams shareParams) {
        record("startScreenCapture", streamType, encParam, shareParams);
        mScreenCapturing = true;
        fire(l -> l.onScreenCaptureStarted());
    }

    public void stopScreenCapture() {
        record("stopScreenCapture");
        if (!mScreenCapturing) {
            return;
        }
        mScreenCapturing = false;
        fire(l -> l.onScreenCaptureStopped(0));
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        record("setLocalRenderParams", params);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        record("setRemoteRenderParams", userId, streamType, params);
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        record("enableEncSmallVideoStream", enable, smallVideoEncParam);
        return 0;
    }

    public void setSubStreamEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        record("setSubStreamEncoderParam", param);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        record("setVideoEncoderParam", param);
    }

    public void setGSensorMode(int mode) {
        record("setGSensorMode", mode);
    }

    public void startSystemAudioLoopback() {
        record("startSystemAudioLoopback");
    }

    public void stopSystemAudioLoopback() {
        record("stopSystemAudioLoopback");
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        record("setDefaultStreamRecvMode", autoRecvAudio, autoRecvVideo);
    }

    public void setVideoEncoderMirror(boolean mirror) {
        record("setVideoEncoderMirror", mirror);
    }

    public void setAudioPlayoutVolume(int volume) {
        record("setAudioPlayoutVolume", volume);
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        record("setRemoteAudioVolume", userId, volume);
    }

    public void setVideoMuteImage(Bitmap image, int fps) {
        record("setVideoMuteImage", image, fps);
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return mAudioEffectManager;
    }

    public TXDeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public AITranscriberManager getAITranscriberManager() {
        return mTranscriberManager;
    }

    private synchronized void record(String name, Object... args) {
        mCalls.add(new Object[] {name, args});
    }
}
