// Stand-in for the media SDK's audio/video cloud: no media flows; it keeps the state the calls set
// and reports the matching listener events (room entered/left, role switched, camera/mic ready,
// screen capture started/stopped).
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.liteav.transcriber.AITranscriberManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TRTCCloud {
    private static final String SDK_VERSION = "0.0.0-stand-in";
    private static TRTCCloud sInstance;

    private final Context                mContext;
    private final TXBeautyManager        mBeautyManager        = new TXBeautyManager();
    private final TXAudioEffectManager   mAudioEffectManager   = new TXAudioEffectManager();
    private final TXDeviceManager        mDeviceManager        = new TXDeviceManager();
    private final AITranscriberManager   mTranscriberManager   = new AITranscriberManager();
    private final Map<String, TXCloudVideoView> mRemoteViews   = new HashMap<>();
    private final Set<String>            mMutedRemoteAudio     = new HashSet<>();
    private final Map<String, Integer>   mRemoteAudioVolume    = new HashMap<>();
    private final Map<String, String>    mExperimentalParams   = new HashMap<>();
    private TRTCCloudListener            mListener;
    private TRTCCloudDef.TRTCParams      mRoomParams;
    private TRTCCloudDef.TRTCVideoEncParam mVideoEncParam;
    private TRTCCloudDef.TRTCVideoEncParam mSubStreamEncParam;
    private TRTCCloudDef.TRTCRenderParams  mLocalRenderParams;
    private TXCloudVideoView             mLocalView;
    private Bitmap                       mMuteImage;
    private int                          mRole;
    private boolean                      mPreviewing;
    private boolean                      mAudioCapturing;
    private boolean                      mScreenCapturing;
    private boolean                      mLocalAudioMuted;
    private boolean                      mLocalVideoMuted;
    private boolean                      mAllRemoteAudioMuted;
    private boolean                      mAllRemoteVideoMuted;
    private int                          mPlayoutVolume = 100;

    protected TRTCCloud(Context context) {
        mContext = context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud(context);
        }
        return sInstance;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Takes {"api": name, "params": {...}} and keeps the params under the api name; the answer is
     * the stored params of that api, or "" for text that is not such a request.
     */
    public String callExperimentalAPI(String jsonStr) {
        try {
            JSONObject request = new JSONObject(jsonStr);
            String api = request.getString("api");
            JSONObject params = request.optJSONObject("params");
            mExperimentalParams.put(api, params == null ? "{}" : params.toString());
            return mExperimentalParams.get(api);
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        mRoomParams = params;
        mRole = params.role;
        if (mListener != null) {
            mListener.onEnterRoom(0);
        }
    }

    public void exitRoom() {
        if (mRoomParams == null) {
            return;
        }
        mRoomParams = null;
        if (mListener != null) {
            mListener.onExitRoom(0);
        }
    }

    public void switchRole(int role) {
        mRole = role;
        if (mListener != null) {
            mListener.onSwitchRole(0, "");
        }
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mDeviceManager.switchCamera(frontCamera);
        mLocalView = view;
        mPreviewing = true;
        if (mListener != null) {
            mListener.onCameraDidReady();
        }
    }

    public void stopLocalPreview() {
        mPreviewing = false;
    }

    public void updateLocalView(TXCloudVideoView view) {
        mLocalView = view;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        mRemoteViews.put(userId + "/" + streamType, view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        mRemoteViews.put(userId + "/" + streamType, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        mRemoteViews.remove(userId + "/" + streamType);
    }

    public void startLocalAudio(int quality) {
        mAudioCapturing = true;
        if (mListener != null) {
            mListener.onMicDidReady();
        }
    }

    public void stopLocalAudio() {
        mAudioCapturing = false;
    }

    public void enableAudioVolumeEvaluation(int interval, boolean enable) {
    }

    public void muteLocalAudio(boolean mute) {
        mLocalAudioMuted = mute;
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        mLocalVideoMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            mMutedRemoteAudio.add(userId);
        } else {
            mMutedRemoteAudio.remove(userId);
        }
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        if (mute) {
            mRemoteViews.remove(userId + "/" + streamType);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        mAllRemoteAudioMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        mAllRemoteVideoMuted = mute;
    }

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParam,
                                   TRTCCloudDef.TRTCScreenShareParams shareParams) {
        mSubStreamEncParam = encParam;
        mScreenCapturing = true;
        if (mListener != null) {
            mListener.onScreenCaptureStarted();
        }
    }

    public void stopScreenCapture() {
        if (!mScreenCapturing) {
            return;
        }
        mScreenCapturing = false;
        if (mListener != null) {
            mListener.onScreenCaptureStopped(0);
        }
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        mLocalRenderParams = params;
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        return 0;
    }

    public void setSubStreamEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mSubStreamEncParam = param;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mVideoEncParam = param;
    }

    public void setGSensorMode(int mode) {
    }

    public void startSystemAudioLoopback() {
    }

    public void stopSystemAudioLoopback() {
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setAudioPlayoutVolume(int volume) {
        mPlayoutVolume = volume;
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        mRemoteAudioVolume.put(userId, volume);
    }

    public void setVideoMuteImage(Bitmap image, int fps) {
        mMuteImage = image;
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
}
