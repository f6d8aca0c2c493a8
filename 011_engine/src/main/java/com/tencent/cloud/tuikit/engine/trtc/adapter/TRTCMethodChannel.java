/*
 * Connects a native engine layer to the Java TRTCCloud SDK on Android, in both directions. Native
 * code builds an instance around its own handle and calls invokeMethod or
 * invokeMethodWithBoolReturn with an integer method ID and a JSON argument string; a switch hands
 * each ID to a private handler that parses the JSON and calls the SDK. Video views are registered
 * by string key through addViewForKey, held weakly, and looked up later by the viewId field of the
 * JSON. SDK events come back through two listener fields, which forward to static native methods
 * along with the handle and stop forwarding once destroyInstance has zeroed it. The static helpers
 * at the end split callback lists into plain arrays that the native side can read.
 */
package com.tencent.cloud.tuikit.engine.trtc.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.cloud.tuikit.engine.common.ContextProvider;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;
import com.tencent.liteav.base.util.LiteavLog;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.liteav.transcriber.AITranscriberManager;
import com.tencent.liteav.trtc.TRTCCloudImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves exactly one native channel object. The handle, the view map, the cached
 * camera id and the optional secondary TRTCCloud are all per instance; the static methods need no
 * instance.
 */
@JNINamespace("tuikit::engine::trtc")
public class TRTCMethodChannel {
    private static final String TAG = "TRTCMethodChannel";

    /**
     * These IDs form the contract with the native caller and must match its numbering exactly. An
     * ID that invokeMethod has no case for falls through to its default branch, does nothing and
     * returns an empty string, so a mismatch fails silently.
     */
    private static final int METHOD_ID_ENTER_ROOM                       = 100;
    private static final int METHOD_ID_EXIT_ROOM                        = 101;
    private static final int METHOD_ID_UPDATE_LOCAL_VIEW                = 102;
    private static final int METHOD_ID_UPDATE_REMOTE_VIEW               = 103;
    private static final int METHOD_ID_SWITCH_ROLE                      = 104;
    private static final int METHOD_ID_START_LOCAL_AUDIO                = 105;
    private static final int METHOD_ID_STOP_LOCAL_AUDIO                 = 106;
    private static final int METHOD_ID_MUTE_LOCAL_VIDEO                 = 107;
    private static final int METHOD_ID_MUTE_LOCAL_AUDIO                 = 108;
    private static final int METHOD_ID_SET_VIDEO_ENCODER_PARAM          = 109;
    private static final int METHOD_ID_SET_AUDIO_QUALITY                = 110;
    private static final int METHOD_ID_SELECT_SCREEN_CAPTURE_TARGET     = 111;
    private static final int METHOD_ID_START_SCREEN_SHARE               = 114;
    private static final int METHOD_ID_STOP_SCREEN_SHARE                = 115;
    private static final int METHOD_ID_START_REMOTE_VIEW                = 116;
    private static final int METHOD_ID_STOP_REMOTE_VIEW                 = 117;
    private static final int METHOD_ID_WRITE_LOG                        = 118;
    private static final int METHOD_ID_ENABLE_AUDIO_VOLUME_EVALUATION   = 119;
    private static final int METHOD_ID_GET_SCREEN_CAPTURE_SOURCES       = 120;
    private static final int METHOD_ID_DESTROY_TRTC                     = 121;
    private static final int METHOD_ID_MUTE_REMOTE_AUDIO                = 122;
    private static final int METHOD_ID_CALL_EXPERIMENTAL_API            = 123;
    private static final int METHOD_ID_ENABLE_SMALL_VIDEO_STREAM        = 124;
    private static final int METHOD_ID_START_LOCAL_PREVIEW              = 127;
    private static final int METHOD_ID_STOP_LOCAL_PREVIEW               = 128;
    private static final int METHOD_ID_SET_REMOTE_RENDER_PARAMS         = 129;
    private static final int METHOD_ID_ADD_CALLBACK                     = 130;
    private static final int METHOD_ID_REMOVE_CALLBACK                  = 131;
    private static final int METHOD_ID_SET_SUB_STREAM_ENCODER_PARAM     = 132;
    private static final int METHOD_ID_ENABLE_GRAVITY_SENSOR            = 133;
    private static final int METHOD_ID_GET_SDK_VERSION                  = 134;
    private static final int METHOD_ID_START_SYSTEM_AUDIO_LOOPBACK      = 140;
    private static final int METHOD_ID_STOP_SYSTEM_AUDIO_LOOPBACK       = 141;
    private static final int METHOD_ID_SET_LOCAL_RENDER_PARAMS          = 142;
    private static final int METHOD_ID_SET_DEFAULT_STREAM_RECV_MODE     = 143;
    private static final int METHOD_ID_SET_VIDEO_ENCODER_MIRROR         = 144;
    private static final int METHOD_ID_SET_AUDIO_PLAYOUT_VOLUME         = 145;
    private static final int METHOD_ID_MUTE_ALL_REMOTE_VIDEO_STREAMS    = 146;
    private static final int METHOD_ID_MUTE_ALL_REMOTE_AUDIO            = 147;
    private static final int METHOD_ID_MUTE_REMOTE_VIDEO                = 148;
    private static final int METHOD_ID_SET_REMOTE_AUDIO_VOLUME          = 149;

    /**
     * IDs in the 200 range address camera and audio-route control through the SDK's device
     * manager. IS_FRONT_CAMERA and IS_AUTO_FOCUS_ENABLED are answered only by
     * invokeMethodWithBoolReturn; the rest go through invokeMethod.
     */
    private static final int METHOD_ID_IS_FRONT_CAMERA                  = 200;
    private static final int METHOD_ID_SWITCH_CAMERA                    = 201;
    private static final int METHOD_ID_IS_AUTO_FOCUS_ENABLED            = 202;
    private static final int METHOD_ID_ENABLE_CAMERA_AUTO_FOCUS         = 203;
    private static final int METHOD_ID_ENABLE_CAMERA_TORCH              = 204;
    private static final int METHOD_ID_SET_AUDIO_ROUTE                  = 205;

    /**
     * The transcriber pair only adds or removes mAITranscriberListener; their JSON argument is
     * never parsed.
     */
    private static final int METHOD_ID_SUBSCRIBE_TRANSCRIBER_MESSAGE    = 215;
    private static final int METHOD_ID_UNSUBSCRIBE_TRANSCRIBER_MESSAGE  = 216;

    /**
     * These are the JSON keys the native side must write. Keys read with getInt, getString or
     * getBoolean are required, and a missing key aborts the whole handler. Keys guarded by has()
     * are optional and leave the SDK object's default in place.
     */
    private static final String METHOD_PARAMS_TRTC_PARAMS               = "trtcParams";
    private static final String METHOD_PARAMS_TRTC_SCENE                = "trtcScene";
    private static final String METHOD_PARAMS_ROLE                      = "role";
    private static final String METHOD_PARAMS_SDK_APP_ID                = "sdkAppId";
    private static final String METHOD_PARAMS_USER_ID                   = "userId";
    private static final String METHOD_PARAMS_USER_SIG                  = "userSig";
    private static final String METHOD_PARAMS_ROOM_ID                   = "roomId";
    private static final String METHOD_PARAMS_STR_ROOM_ID               = "strRoomId";
    private static final String METHOD_PARAMS_CAMERA_ID                 = "cameraId";
    private static final String METHOD_PARAMS_VIEW_ID                   = "viewId";
    private static final String METHOD_PARAMS_VIDEO_RESOLUTION          = "videoResolution";
    private static final String METHOD_PARAMS_VIDEO_FPS                 = "videoFps";
    private static final String METHOD_PARAMS_VIDEO_BITRATE             = "videoBitrate";
    private static final String METHOD_PARAMS_RES_MODE                  = "resMode";
    private static final String METHOD_PARAMS_QUALITY                   = "quality";
    private static final String METHOD_PARAMS_MUTE                      = "mute";
    private static final String METHOD_PARAMS_STREAM_TYPE               = "streamType";
    private static final String METHOD_PARAMS_MIN_VIDEO_BITRATE         = "minVideoBitrate";
    private static final String METHOD_PARAMS_ENABLE_ADJUST_RES         = "enableAdjustRes";
    private static final String METHOD_PARAMS_ENC_PARAM                 = "encParam";
    private static final String METHOD_PARAMS_ROTATION                  = "rotation";
    private static final String METHOD_PARAMS_FILL_MODE                = "fillMode";
    private static final String METHOD_PARAMS_MIRROR_TYPE               = "mirrorType";
    private static final String METHOD_PARAMS_RENDER_PARAMS             = "renderParams";
    private static final String METHOD_PARAMS_INTERVAL                  = "interval";
    private static final String METHOD_PARAMS_ENABLE                    = "enable";
    private static final String METHOD_PARAMS_WIDTH                     = "width";
    private static final String METHOD_PARAMS_HEIGHT                    = "height";
    private static final String METHOD_PARAMS_THUMB_SIZE                = "thumbSize";
    private static final String METHOD_PARAMS_ICON_SIZE                 = "iconSize";
    private static final String METHOD_PARAMS_TARGET_ID                 = "targetId";
    private static final String METHOD_PARAMS_STREAM_ID                 = "streamId";
    private static final String METHOD_PARAMS_USER_DEFINE_RECORD_ID     = "userDefineRecordId";
    private static final String METHOD_PARAMS_PRIVATE_MAP_KEY           = "privateMapKey";
    private static final String METHOD_PARAMS_BUSINESS_INFO             = "businessInfo";

    /**
     * Device and playback keys. Although the constant is named IS_FRONT_CAMERA, the "frontCamera"
     * key is read by switchCamera as its input argument.
     */
    private static final String METHOD_PARAMS_IS_FRONT_CAMERA           = "frontCamera";
    private static final String METHOD_PARAMS_ROUTE                     = "route";
    private static final String METHOD_PARAMS_AUTO_RECV_AUDIO           = "autoRecvAudio";
    private static final String METHOD_PARAMS_AUTO_RECV_VIDEO           = "autoRecvVideo";
    private static final String METHOD_PARAMS_ENABLE_MIRROR             = "enableMirror";
    private static final String METHOD_PARAMS_PLAYOUT_VOLUME            = "playoutVolume";
    private static final String METHOD_PARAMS_REMOTE_AUDIO_VOLUME       = "remoteAudioVolume";

    /**
     * The values the native side uses for cameraId. startLocalPreview treats only 1 as front, so
     * any other value, for example 0 or 2, opens the back camera, while the raw value is still
     * stored in mCurrentCameraId.
     */
    private static final int CAMERA_ID_FRONT = 1;
    private static final int CAMERA_ID_BACK  = 0;

    // mNativeTRTCMethodChannelAndroid is point to class C++ TRTCMethodChannelAndroid
    // volatile: SDK events read it on the SDK's thread while destroyInstance zeroes it on another
    private volatile long mNativeTRTCMethodChannelAndroid;

    /**
     * Keyed by the view identifier that the native caller chooses. The references are weak, so
     * this map never keeps a view alive on its own; a collected view resolves to null and null is
     * then passed on to the SDK.
     */
    private final Map<String, WeakReference<TXCloudVideoView>> mViewMap = new HashMap<>();
    /**
     * Used only when mIsMainTRTC is false. It is created lazily by getTRTCCloud and handed to
     * TRTCCloudImpl.destroyInstance by destroyInstance.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Fixed at construction. It decides whether every SDK call goes to the process-wide shared
     * TRTCCloud or to this instance's own mTRTCCloud.
     */
    private boolean mIsMainTRTC;
    /**
     * Changed only by startLocalPreview and switchCamera, and reported by invokeGetCameraId
     * without asking the SDK. Changes made to the camera by any other path are not reflected here.
     */
    private int mCurrentCameraId = CAMERA_ID_FRONT;

    /**
     * The handle is stored as given. A value of 0 would make every listener callback return early,
     * exactly as if destroyInstance had already run.
     */
    @CalledByNative
    public TRTCMethodChannel(long nativeTRTCMethodChannelAndroid, boolean isMainTRTC) {
        mNativeTRTCMethodChannelAndroid = nativeTRTCMethodChannelAndroid;
        mIsMainTRTC = isMainTRTC;
    }

    /**
     * Every handler reaches the SDK through this method. For the main channel it calls
     * sharedInstance on each call. For a secondary channel it creates one instance on first use
     * and returns that same instance on every later call.
     */
    @CalledByNative
    private TRTCCloud getTRTCCloud() {
        Context context = ContextProvider.getApplicationContext();
        if (mIsMainTRTC) {
            return TRTCCloud.sharedInstance(context);
        } else {
            if (mTRTCCloud == null) {
                mTRTCCloud = TRTCCloudImpl.createInstance(context);
            }
            return mTRTCCloud;
        }
    }

    /**
     * The order matters. The handle is zeroed before the secondary cloud is destroyed, so any
     * listener callback that arrives afterwards hits the zero check and does not pass a stale
     * handle to native code. The main channel's shared instance is never destroyed here.
     */
    @CalledByNative
    public void destroyInstance() {
        // The view map is emptied first, so any later handler that looks up a viewId gets null
        // instead of an old view.
        mViewMap.clear();
        mNativeTRTCMethodChannelAndroid = 0;
        // Only a secondary cloud that was actually created is destroyed. For the main channel the
        // shared singleton is left running.
        if (mTRTCCloud != null && !mIsMainTRTC) {
            TRTCCloudImpl.destroyInstance(mTRTCCloud);
        }
    }

    /**
     * Static, so it needs no channel instance. It always targets the shared instance, even when
     * the caller works with a secondary channel, and unlike callExperimentalAPI it throws away the
     * SDK's returned string.
     */
    @CalledByNative
    public static void callStaticExperimentalAPI(String paramJson) {
        Context context = ContextProvider.getApplicationContext();
        TRTCCloud.sharedInstance(context).callExperimentalAPI(paramJson);
    }

    /**
     * Static, so native code can read the SDK version before any channel is built.
     */
    @CalledByNative
    public static String getSdkVersion() {
        return TRTCCloud.getSDKVersion();
    }

    /**
     * The single dispatcher for native calls. Only CALL_EXPERIMENTAL_API returns a meaningful
     * string; every other ID returns an empty string. JSON problems are logged inside each handler
     * and never reported back, and int results from handlers such as switchCamera or setAudioRoute
     * are not passed on.
     */
    @CalledByNative
    public String invokeMethod(int methodID, String paramJson) {
        switch (methodID) {
            case METHOD_ID_ENTER_ROOM:
                enterRoom(paramJson);
                break;
            case METHOD_ID_EXIT_ROOM:
                exitRoom();
                break;
            case METHOD_ID_UPDATE_LOCAL_VIEW:
                updateLocalView(paramJson);
                break;
            case METHOD_ID_UPDATE_REMOTE_VIEW:
                updateRemoteView(paramJson);
                break;
            case METHOD_ID_SWITCH_ROLE:
                switchRole(paramJson);
                break;
            case METHOD_ID_START_LOCAL_AUDIO:
                startLocalAudio(paramJson);
                break;
            case METHOD_ID_STOP_LOCAL_AUDIO:
                stopLocalAudio();
                break;
            case METHOD_ID_MUTE_LOCAL_VIDEO:
                muteLocalVideo(paramJson);
                break;
            case METHOD_ID_MUTE_LOCAL_AUDIO:
                muteLocalAudio(paramJson);
                break;
            case METHOD_ID_SET_VIDEO_ENCODER_PARAM:
                setVideoEncoderParam(paramJson);
                break;
            case METHOD_ID_START_SCREEN_SHARE:
                startScreenShare(paramJson);
                break;
            case METHOD_ID_STOP_SCREEN_SHARE:
                stopScreenShare();
                break;
            case METHOD_ID_START_REMOTE_VIEW:
                startRemoteView(paramJson);
                break;
            case METHOD_ID_STOP_REMOTE_VIEW:
                stopRemoteView(paramJson);
                break;
            case METHOD_ID_ENABLE_AUDIO_VOLUME_EVALUATION:
                enableAudioVolumeEvaluation(paramJson);
                break;
            case METHOD_ID_MUTE_REMOTE_AUDIO:
                muteRemoteAudio(paramJson);
                break;
            // This case returns the SDK's answer directly instead of breaking out to the shared
            // empty-string return.
            case METHOD_ID_CALL_EXPERIMENTAL_API:
                return callExperimentalAPI(paramJson);
            case METHOD_ID_ENABLE_SMALL_VIDEO_STREAM:
                enableSmallVideoStream(paramJson);
                break;
            case METHOD_ID_START_LOCAL_PREVIEW:
                startLocalPreview(paramJson);
                break;
            case METHOD_ID_STOP_LOCAL_PREVIEW:
                stopLocalPreview();
                break;
            case METHOD_ID_SET_REMOTE_RENDER_PARAMS:
                setRemoteRenderParams(paramJson);
                break;
            // The SDK sends no events to native code until this has run, because
            // mTrtcCloudListener is registered only here.
            case METHOD_ID_ADD_CALLBACK:
                addCallback();
                break;
            case METHOD_ID_REMOVE_CALLBACK:
                removeCallback();
                break;
            case METHOD_ID_SET_SUB_STREAM_ENCODER_PARAM:
                setSubStreamEncoderParam(paramJson);
                break;
            case METHOD_ID_ENABLE_GRAVITY_SENSOR:
                enableGravitySensor(paramJson);
                break;
            case METHOD_ID_STOP_SYSTEM_AUDIO_LOOPBACK:
                stopSystemAudioLoopback();
                break;
            case METHOD_ID_START_SYSTEM_AUDIO_LOOPBACK:
                startSystemAudioLoopback();
                break;
            case METHOD_ID_SET_LOCAL_RENDER_PARAMS:
                setLocalRenderParams(paramJson);
                break;
            case METHOD_ID_SET_DEFAULT_STREAM_RECV_MODE:
                setDefaultStreamRecvMode(paramJson);
                break;
            case METHOD_ID_SET_VIDEO_ENCODER_MIRROR:
                setVideoEncoderMirror(paramJson);
                break;
            case METHOD_ID_SET_AUDIO_PLAYOUT_VOLUME:
                setAudioPlayoutVolume(paramJson);
                break;
            case METHOD_ID_MUTE_ALL_REMOTE_VIDEO_STREAMS:
                muteAllRemoteVideoStreams(paramJson);
                break;
            case METHOD_ID_MUTE_ALL_REMOTE_AUDIO:
                muteAllRemoteAudio(paramJson);
                break;
            case METHOD_ID_MUTE_REMOTE_VIDEO:
                muteRemoteVideo(paramJson);
                break;
            case METHOD_ID_SET_REMOTE_AUDIO_VOLUME:
                setRemoteAudioVolume(paramJson);
                break;
            case METHOD_ID_SWITCH_CAMERA:
                switchCamera(paramJson);
                break;
            case METHOD_ID_ENABLE_CAMERA_AUTO_FOCUS:
                enableCameraAutoFocus(paramJson);
                break;
            case METHOD_ID_ENABLE_CAMERA_TORCH:
                enableCameraTorch(paramJson);
                break;
            case METHOD_ID_SET_AUDIO_ROUTE:
                setAudioRoute(paramJson);
                break;
            case METHOD_ID_SUBSCRIBE_TRANSCRIBER_MESSAGE:
                subscribeTranscriberMessage(paramJson);
                break;
            case METHOD_ID_UNSUBSCRIBE_TRANSCRIBER_MESSAGE:
                unsubscribeTranscriberMessage(paramJson);
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * Only two IDs are answered. Any other ID returns false, which the caller cannot tell apart
     * from a real false answer.
     */
    @CalledByNative
    public boolean invokeMethodWithBoolReturn(int methodID) {
        switch (methodID) {
            case METHOD_ID_IS_FRONT_CAMERA:
                return isFrontCamera();
            case METHOD_ID_IS_AUTO_FOCUS_ENABLED:
                return isAutoFocusEnabled();
            default:
                return false;
        }
    }

    /**
     * Returns the cached value, CAMERA_ID_FRONT until something changes it. It does not query the
     * device manager, unlike isFrontCamera.
     */
    @CalledByNative
    public int invokeGetCameraId() {
        return mCurrentCameraId;
    }

    /**
     * A second call with the same key replaces the earlier entry. The view must be registered
     * before any start or update call names this key, or that call receives null.
     */
    @CalledByNative
    public void addViewForKey(String viewIdentifier, TXCloudVideoView view) {
        mViewMap.put(viewIdentifier, new WeakReference<>(view));
    }

    /**
     * Later lookups of this key yield null. A view the SDK is already rendering into is not
     * detached by this call.
     */
    @CalledByNative
    public void removeViewForKey(String viewIdentifier) {
        mViewMap.remove(viewIdentifier);
    }

    @CalledByNative
    public void clearAllViewForKey() {
        mViewMap.clear();
    }

    /**
     * Unlike the static variant, this goes to this channel's own cloud, main or secondary, and
     * returns the SDK's string to invokeMethod.
     */
    private String callExperimentalAPI(String paramJson) {
        return getTRTCCloud().callExperimentalAPI(paramJson);
    }

    /**
     * Expects {"trtcScene":n,"trtcParams":{...}}. The nested sdkAppId, userId, userSig, strRoomId
     * and role are all required; if any is missing, the exception is logged and enterRoom is never
     * called. roomId, streamId, userDefineRecordId, privateMapKey and businessInfo are copied only
     * when present, otherwise they keep the defaults of TRTCParams.
     */
    private void enterRoom(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int scene = jsonObject.getInt(METHOD_PARAMS_TRTC_SCENE);
            JSONObject paramsObject = jsonObject.getJSONObject(METHOD_PARAMS_TRTC_PARAMS);

            TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
            params.sdkAppId = paramsObject.getInt(METHOD_PARAMS_SDK_APP_ID);
            params.userId = paramsObject.getString(METHOD_PARAMS_USER_ID);
            params.userSig = paramsObject.getString(METHOD_PARAMS_USER_SIG);
            params.strRoomId = paramsObject.getString(METHOD_PARAMS_STR_ROOM_ID);
            params.role = paramsObject.getInt(METHOD_PARAMS_ROLE);
            // strRoomId is always set, from the required key. The numeric roomId is set only when
            // the key exists, so a payload may carry both values.
            if (paramsObject.has(METHOD_PARAMS_ROOM_ID)) {
                params.roomId = paramsObject.getInt(METHOD_PARAMS_ROOM_ID);
            }
            if (paramsObject.has(METHOD_PARAMS_STREAM_ID)) {
                params.streamId = paramsObject.getString(METHOD_PARAMS_STREAM_ID);
            }
            if (paramsObject.has(METHOD_PARAMS_USER_DEFINE_RECORD_ID)) {
                params.userDefineRecordId = paramsObject.getString(METHOD_PARAMS_USER_DEFINE_RECORD_ID);
            }
            if (paramsObject.has(METHOD_PARAMS_PRIVATE_MAP_KEY)) {
                params.privateMapKey = paramsObject.getString(METHOD_PARAMS_PRIVATE_MAP_KEY);
            }
            if (paramsObject.has(METHOD_PARAMS_BUSINESS_INFO)) {
                params.businessInfo = paramsObject.getString(METHOD_PARAMS_BUSINESS_INFO);
            }
            // The scene integer is passed through unchanged as the second argument.
            getTRTCCloud().enterRoom(params, scene);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    private void exitRoom() {
        getTRTCCloud().exitRoom();
    }

    private void switchRole(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int role = jsonObject.getInt(METHOD_PARAMS_ROLE);
            getTRTCCloud().switchRole(role);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * The local view is swapped by key. A viewId that was never registered, or whose view has been
     * collected, passes null to updateLocalView.
     */
    private void updateLocalView(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            String viewId = jsonObject.getString(METHOD_PARAMS_VIEW_ID);

            WeakReference<TXCloudVideoView> weakView = mViewMap.get(viewId);
            // A null can come from two sources: a key missing from the map, or a weak reference
            // that has already been cleared.
            TXCloudVideoView view = weakView == null ? null : weakView.get();

            getTRTCCloud().updateLocalView(view);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Same lookup rule as updateLocalView. userId, streamType and viewId are all required.
     */
    private void updateRemoteView(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            String viewId = jsonObject.getString(METHOD_PARAMS_VIEW_ID);
            String userId = jsonObject.getString(METHOD_PARAMS_USER_ID);
            int streamType = jsonObject.getInt(METHOD_PARAMS_STREAM_TYPE);

            WeakReference<TXCloudVideoView> weakView = mViewMap.get(viewId);
            TXCloudVideoView view = weakView == null ? null : weakView.get();

            getTRTCCloud().updateRemoteView(userId, streamType, view);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Needs both cameraId and viewId. Example: {"cameraId":0,"viewId":"v1"} sets mCurrentCameraId
     * to 0 and starts the back camera in the view registered as "v1".
     */
    private void startLocalPreview(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int cameraId = jsonObject.getInt(METHOD_PARAMS_CAMERA_ID);
            // The cache is written before viewId is read, so a payload that lacks viewId still
            // changes the value later returned by invokeGetCameraId, even though no preview
            // starts.
            mCurrentCameraId = cameraId;

            String viewId = jsonObject.getString(METHOD_PARAMS_VIEW_ID);

            WeakReference<TXCloudVideoView> weakView = mViewMap.get(viewId);
            TXCloudVideoView view = weakView == null ? null : weakView.get();

            // The SDK takes a boolean here. Only CAMERA_ID_FRONT (1) maps to true.
            getTRTCCloud().startLocalPreview((cameraId == CAMERA_ID_FRONT), view);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    private void stopLocalPreview() {
        getTRTCCloud().stopLocalPreview();
    }

    /**
     * The second argument is derived from the interval. Example: an interval of 300 calls (300,
     * true), while 0 or any negative value passes false.
     */
    private void enableAudioVolumeEvaluation(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int interval = jsonObject.getInt(METHOD_PARAMS_INTERVAL);
            getTRTCCloud().enableAudioVolumeEvaluation(interval, interval > 0);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * The quality integer goes to the SDK unchanged; it is not range-checked here.
     */
    private void startLocalAudio(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int quality = jsonObject.getInt(METHOD_PARAMS_QUALITY);
            getTRTCCloud().startLocalAudio(quality);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    private void stopLocalAudio() {
        getTRTCCloud().stopLocalAudio();
    }

    /**
     * Requires the boolean key "mute"; a missing key or non-boolean value is logged and ignored.
     */
    private void muteLocalAudio(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean mute = jsonObject.getBoolean(METHOD_PARAMS_MUTE);
            getTRTCCloud().muteLocalAudio(mute);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Both streamType and mute are required, and streamType picks which local stream is muted.
     */
    private void muteLocalVideo(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int streamType = jsonObject.getInt(METHOD_PARAMS_STREAM_TYPE);
            boolean mute = jsonObject.getBoolean(METHOD_PARAMS_MUTE);
            getTRTCCloud().muteLocalVideo(streamType, mute);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Mutes or unmutes the audio of one remote user; userId and mute are required.
     */
    private void muteRemoteAudio(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            String userId = jsonObject.getString(METHOD_PARAMS_USER_ID);
            boolean mute = jsonObject.getBoolean(METHOD_PARAMS_MUTE);
            getTRTCCloud().muteRemoteAudio(userId, mute);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Takes the same keys as muteLocalVideo plus userId, and forwards them to
     * muteRemoteVideoStream.
     */
    private void muteRemoteVideo(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            String userId = jsonObject.getString(METHOD_PARAMS_USER_ID);
            int streamType = jsonObject.getInt(METHOD_PARAMS_STREAM_TYPE);
            boolean mute = jsonObject.getBoolean(METHOD_PARAMS_MUTE);
            getTRTCCloud().muteRemoteVideoStream(userId, streamType, mute);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Expects {"streamType":n,"encParam":{...}}. A missing encParam or streamType, or an encParam
     * lacking any required field, leaves trtcVideoEncParam null, which logs an error and returns
     * without starting capture.
     */
    private void startScreenShare(String paramJson) {
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = null;

        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            JSONObject jsonEncObject = jsonObject.getJSONObject(METHOD_PARAMS_ENC_PARAM);
            streamType = jsonObject.getInt(METHOD_PARAMS_STREAM_TYPE);
            // The nested object is serialised back to text so that convertJsonToVideoEncParams can
            // parse it again. That helper returns null instead of throwing, which is why null is
            // checked after the try block.
            trtcVideoEncParam = convertJsonToVideoEncParams(jsonEncObject.toString());
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }

        // Start screen sharing
        if (trtcVideoEncParam == null) {
            LiteavLog.e(TAG, "startScreenShare, error, param:" + paramJson);
            return;
        }
        // The share parameters are default-constructed; nothing from the JSON is copied into them.
        TRTCCloudDef.TRTCScreenShareParams shareParams = new TRTCCloudDef.TRTCScreenShareParams();
        LiteavLog.i(TAG, "startScreenShare, param:" + paramJson);
        getTRTCCloud().startScreenCapture(streamType, trtcVideoEncParam, shareParams);
    }

    private void stopScreenShare() {
        getTRTCCloud().stopScreenCapture();
    }

    /**
     * Expects {"renderParams":{"rotation":..,"fillMode":..,"mirrorType":..}}, and all three fields
     * are required. The values are passed through without mapping.
     */
    private void setLocalRenderParams(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            JSONObject paramObject = jsonObject.getJSONObject(METHOD_PARAMS_RENDER_PARAMS);

            TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
            params.rotation = paramObject.getInt(METHOD_PARAMS_ROTATION);
            params.fillMode = paramObject.getInt(METHOD_PARAMS_FILL_MODE);
            params.mirrorType = paramObject.getInt(METHOD_PARAMS_MIRROR_TYPE);
            getTRTCCloud().setLocalRenderParams(params);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Takes the same renderParams shape as setLocalRenderParams, plus the required top-level
     * userId and streamType that pick the remote stream.
     */
    private void setRemoteRenderParams(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int streamType = jsonObject.getInt(METHOD_PARAMS_STREAM_TYPE);
            String userId = jsonObject.getString(METHOD_PARAMS_USER_ID);
            JSONObject paramObject = jsonObject.getJSONObject(METHOD_PARAMS_RENDER_PARAMS);

            TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
            params.rotation = paramObject.getInt(METHOD_PARAMS_ROTATION);
            params.fillMode = paramObject.getInt(METHOD_PARAMS_FILL_MODE);
            params.mirrorType = paramObject.getInt(METHOD_PARAMS_MIRROR_TYPE);
            getTRTCCloud().setRemoteRenderParams(userId, streamType, params);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Same view lookup as updateRemoteView. An unknown or collected view passes null to
     * startRemoteView.
     */
    private void startRemoteView(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            String viewId = jsonObject.getString(METHOD_PARAMS_VIEW_ID);
            String userId = jsonObject.getString(METHOD_PARAMS_USER_ID);
            int streamType = jsonObject.getInt(METHOD_PARAMS_STREAM_TYPE);

            WeakReference<TXCloudVideoView> weakView = mViewMap.get(viewId);
            TXCloudVideoView view = weakView == null ? null : weakView.get();

            getTRTCCloud().startRemoteView(userId, streamType, view);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Needs only userId and streamType; the view map is not touched, so a registered view remains
     * mapped.
     */
    private void stopRemoteView(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            String userId = jsonObject.getString(METHOD_PARAMS_USER_ID);
            int streamType = jsonObject.getInt(METHOD_PARAMS_STREAM_TYPE);
            getTRTCCloud().stopRemoteView(userId, streamType);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Reads the encParam fields by the same rules as convertJsonToVideoEncParams, but inline, so
     * any parse failure, including a missing enable, skips the SDK call entirely.
     */
    private void enableSmallVideoStream(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean enable = jsonObject.getBoolean(METHOD_PARAMS_ENABLE);
            JSONObject paramObject = jsonObject.getJSONObject(METHOD_PARAMS_ENC_PARAM);

            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
            encParam.videoResolution = paramObject.getInt(METHOD_PARAMS_VIDEO_RESOLUTION);
            encParam.videoFps = paramObject.getInt(METHOD_PARAMS_VIDEO_FPS);
            encParam.videoBitrate = paramObject.getInt(METHOD_PARAMS_VIDEO_BITRATE);
            if (paramObject.has(METHOD_PARAMS_RES_MODE)) {
                encParam.videoResolutionMode = paramObject.getInt(METHOD_PARAMS_RES_MODE);
            }
            if (paramObject.has(METHOD_PARAMS_MIN_VIDEO_BITRATE)) {
                encParam.minVideoBitrate = paramObject.getInt(METHOD_PARAMS_MIN_VIDEO_BITRATE);
            }
            if (paramObject.has(METHOD_PARAMS_ENABLE_ADJUST_RES)) {
                encParam.enableAdjustRes = paramObject.getBoolean(METHOD_PARAMS_ENABLE_ADJUST_RES);
            }
            getTRTCCloud().enableEncSmallVideoStream(enable, encParam);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Unlike startScreenShare, paramJson here is the encoder object itself, with no encParam
     * wrapper, for example {"videoResolution":..,"videoFps":..,"videoBitrate":..}.
     */
    private void setSubStreamEncoderParam(String paramJson) {
        TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = convertJsonToVideoEncParams(paramJson);

        // Configure screen sharing parameters
        if (trtcVideoEncParam == null) {
            LiteavLog.e(TAG, "setSubStreamEncoderParam, error, param:" + paramJson);
            return;
        }
        LiteavLog.i(TAG, "setSubStreamEncoderParam, param:" + paramJson);
        getTRTCCloud().setSubStreamEncoderParam(trtcVideoEncParam);
    }

    /**
     * On a parse failure it returns silently; the only log is the one written inside
     * convertJsonToVideoEncParams.
     */
    private void setVideoEncoderParam(String paramJson) {
        TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = convertJsonToVideoEncParams(paramJson);
        if (trtcVideoEncParam == null) {
            return;
        }
        getTRTCCloud().setVideoEncoderParam(trtcVideoEncParam);
    }

    /**
     * videoResolution, videoFps and videoBitrate are required. resMode, minVideoBitrate and
     * enableAdjustRes are optional and otherwise keep the defaults of TRTCVideoEncParam. Returns
     * null on any JSONException instead of throwing, so every caller must check for null.
     */
    private TRTCCloudDef.TRTCVideoEncParam convertJsonToVideoEncParams(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
            encParam.videoResolution = jsonObject.getInt(METHOD_PARAMS_VIDEO_RESOLUTION);
            encParam.videoFps = jsonObject.getInt(METHOD_PARAMS_VIDEO_FPS);
            encParam.videoBitrate = jsonObject.getInt(METHOD_PARAMS_VIDEO_BITRATE);
            if (jsonObject.has(METHOD_PARAMS_RES_MODE)) {
                encParam.videoResolutionMode = jsonObject.getInt(METHOD_PARAMS_RES_MODE);
            }
            if (jsonObject.has(METHOD_PARAMS_MIN_VIDEO_BITRATE)) {
                encParam.minVideoBitrate = jsonObject.getInt(METHOD_PARAMS_MIN_VIDEO_BITRATE);
            }
            if (jsonObject.has(METHOD_PARAMS_ENABLE_ADJUST_RES)) {
                encParam.enableAdjustRes = jsonObject.getBoolean(METHOD_PARAMS_ENABLE_ADJUST_RES);
            }
            return encParam;
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * The boolean is mapped to an integer mode, true to 1 and false to 0, before being passed to
     * setGSensorMode.
     */
    private void enableGravitySensor(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean enable = jsonObject.getBoolean(METHOD_PARAMS_ENABLE);
            int sensorMode = enable ? 1 : 0;
            getTRTCCloud().setGSensorMode(sensorMode);
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * The cache is updated before the device call, so it follows the requested camera even if the
     * switch fails. Returns the device manager's code, or -1 when the JSON cannot be parsed.
     */
    private int switchCamera(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean isFrontCamera = jsonObject.getBoolean(METHOD_PARAMS_IS_FRONT_CAMERA);
            mCurrentCameraId = isFrontCamera ? CAMERA_ID_FRONT : CAMERA_ID_BACK;
            return getTRTCCloud().getDeviceManager().switchCamera(isFrontCamera);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Asks the device manager live, so it can disagree with the cached value from
     * invokeGetCameraId.
     */
    private boolean isFrontCamera() {
        return getTRTCCloud().getDeviceManager().isFrontCamera();
    }

    /**
     * A live query with no caching, reached only through invokeMethodWithBoolReturn.
     */
    private boolean isAutoFocusEnabled() {
        return getTRTCCloud().getDeviceManager().isAutoFocusEnabled();
    }

    /**
     * Passes through the device manager's int result; -1 means a JSON failure.
     */
    private int enableCameraAutoFocus(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean autoFocus = jsonObject.getBoolean(METHOD_PARAMS_ENABLE);
            return getTRTCCloud().getDeviceManager().enableCameraAutoFocus(autoFocus);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * The SDK's boolean is turned into an int code: true becomes 0, false or a parse failure
     * becomes -1.
     */
    private int enableCameraTorch(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean enable = jsonObject.getBoolean(METHOD_PARAMS_ENABLE);
            boolean ret = getTRTCCloud().getDeviceManager().enableCameraTorch(enable);
            if (ret == false) {
                return -1;
            }
            return 0;
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Only a route value of 1 selects the earpiece. Any other integer, for example 0 or 2, selects
     * the speakerphone.
     */
    private int setAudioRoute(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int value = jsonObject.getInt(METHOD_PARAMS_ROUTE);
            TXDeviceManager.TXAudioRoute route = TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone;
            if (value == 1) {
                route = TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece;
            }
            getTRTCCloud().getDeviceManager().setAudioRoute(route);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Takes no arguments, so no JSON is parsed; this maps straight onto the SDK call.
     */
    private void startSystemAudioLoopback() {
        getTRTCCloud().startSystemAudioLoopback();
    }

    private void stopSystemAudioLoopback() {
        getTRTCCloud().stopSystemAudioLoopback();
    }

    /**
     * autoRecvAudio and autoRecvVideo are both required, and a missing key leaves the receive mode
     * unchanged.
     */
    private void setDefaultStreamRecvMode(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean autoRecvAudio = jsonObject.getBoolean(METHOD_PARAMS_AUTO_RECV_AUDIO);
            boolean autoRecvVideo = jsonObject.getBoolean(METHOD_PARAMS_AUTO_RECV_VIDEO);
            getTRTCCloud().setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Reads "enableMirror", not "enable", so payloads must use that exact key.
     */
    private void setVideoEncoderMirror(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean enable = jsonObject.getBoolean(METHOD_PARAMS_ENABLE_MIRROR);
            getTRTCCloud().setVideoEncoderMirror(enable);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * The volume is forwarded without range checks; the SDK decides how values outside its range
     * are handled.
     */
    private void setAudioPlayoutVolume(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            int volume = jsonObject.getInt(METHOD_PARAMS_PLAYOUT_VOLUME);
            getTRTCCloud().setAudioPlayoutVolume(volume);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Reads "remoteAudioVolume" as the value and userId as the target.
     */
    private void setRemoteAudioVolume(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            String userId = jsonObject.getString(METHOD_PARAMS_USER_ID);
            int volume = jsonObject.getInt(METHOD_PARAMS_REMOTE_AUDIO_VOLUME);
            getTRTCCloud().setRemoteAudioVolume(userId, volume);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * One flag applies to every remote user's video stream.
     */
    private void muteAllRemoteVideoStreams(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean mute = jsonObject.getBoolean(METHOD_PARAMS_MUTE);
            getTRTCCloud().muteAllRemoteVideoStreams(mute);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * One flag applies to every remote user's audio.
     */
    private void muteAllRemoteAudio(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            boolean mute = jsonObject.getBoolean(METHOD_PARAMS_MUTE);
            getTRTCCloud().muteAllRemoteAudio(mute);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * paramJson is ignored. The listener forwards transcriber messages to native code only while
     * the handle is non-zero.
     */
    private void subscribeTranscriberMessage(String paramJson) {
        getTRTCCloud().getAITranscriberManager().addListener(mAITranscriberListener);
    }

    /**
     * Removal relies on passing the same listener instance, which the final field guarantees.
     */
    private void unsubscribeTranscriberMessage(String paramJson) {
        getTRTCCloud().getAITranscriberManager().removeListener(mAITranscriberListener);
    }

    /**
     * Looks up addListener by reflection on TRTCCloud itself; getDeclaredMethod does not see
     * inherited methods. If the method is absent, setListener is used instead, which replaces any
     * single listener already set. Any other failure, such as an exception thrown while invoking,
     * is only logged and no listener is registered.
     */
    private void addCallback() {
        try {
            // Users of the old SDK version do not have the addListener method
            Class<?> clz = Class.forName("com.tencent.trtc.TRTCCloud");
            // The parameter type must be exactly TRTCCloudListener.class for the lookup to match.
            Method method = clz.getDeclaredMethod("addListener", TRTCCloudListener.class);
            // Invoked on this channel's own cloud, main or secondary, so each channel registers on
            // its own instance.
            method.invoke(getTRTCCloud(), mTrtcCloudListener);
        } catch (NoSuchMethodException e) {
            // Fall back to setListener when addListener is not available
            getTRTCCloud().setListener(mTrtcCloudListener);
        } catch (Exception e) {
            // This branch also catches ClassNotFoundException and failures during invoke, and it
            // performs no fallback.
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Undoes addCallback: removeListener where the SDK has it, otherwise setListener(null).
     */
    private void removeCallback() {
        try {
            Method method = TRTCCloud.class.getDeclaredMethod("removeListener", TRTCCloudListener.class);
            method.invoke(getTRTCCloud(), mTrtcCloudListener);
        } catch (NoSuchMethodException e) {
            getTRTCCloud().setListener(null);
        } catch (Exception e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Every native callback takes the channel handle first. Callers here must never pass 0, which
     * is why each listener method checks the handle before calling.
     */
    private native static void nativeOnError(
            long nativeTRTCMethodChannelAndroid, int errorCode, String errorMsg);

    private native static void nativeOnWarning(
            long nativeTRTCMethodChannelAndroid,int errorCode, String errorMsg);

    private native static void nativeOnEnterRoom(
            long nativeTRTCMethodChannelAndroid,long result);

    private native static void nativeOnExitRoom(
            long nativeTRTCMethodChannelAndroid,int reason);

    private native static void nativeOnSwitchRole(
            long nativeTRTCMethodChannelAndroid,int errorCode, String errorMsg);

    private native static void nativeOnRemoteUserEnterRoom(
            long nativeTRTCMethodChannelAndroid,String userId);

    private native static void nativeOnRemoteUserLeaveRoom(
            long nativeTRTCMethodChannelAndroid,String userId, int reason);

    private native static void nativeOnUserVideoAvailable(
            long nativeTRTCMethodChannelAndroid,String userId, boolean available);

    private native static void nativeOnUserSubStreamAvailable(
            long nativeTRTCMethodChannelAndroid,String userId, boolean available);

    private native static void nativeOnUserAudioAvailable(
            long nativeTRTCMethodChannelAndroid,String userId, boolean available);

    private native static void nativeOnFirstVideoFrame(
            long nativeTRTCMethodChannelAndroid,String userId, int streamType, int width, int height);

    private native static void nativeOnSendFirstLocalVideoFrame(
            long nativeTRTCMethodChannelAndroid,int streamType);

    private native static void nativeOnSendFirstLocalAudioFrame(
            long nativeTRTCMethodChannelAndroid);

    /**
     * Only the local quality integer and the raw remote list cross over; native code unpacks the
     * list with getQualityArray and getUserIdArray.
     */
    private native static void nativeOnNetworkQuality(
            long nativeTRTCMethodChannelAndroid,int quality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);

    /**
     * The statistics object crosses as the JSON text built by convertStatisticsToJson, which is
     * empty if building it failed.
     */
    private native static void nativeOnStatistics(
            long nativeTRTCMethodChannelAndroid, String statisticJson);

    private native static void nativeOnCameraDidReady(
            long nativeTRTCMethodChannelAndroid);

    private native static void nativeOnMicDidReady(
            long nativeTRTCMethodChannelAndroid);

    /**
     * The raw volume list crosses over and is split on the native side with the getVolumeInfo*
     * helpers.
     */
    private native static void nativeOnUserVoiceVolume(
            long nativeTRTCMethodChannelAndroid, ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    private native static void nativeOnScreenCaptureStarted(
            long nativeTRTCMethodChannelAndroid);

    private native static void nativeOnScreenCapturePaused(
            long nativeTRTCMethodChannelAndroid,int reason);

    private native static void nativeOnScreenCaptureResumed(
            long nativeTRTCMethodChannelAndroid,int reason);

    private native static void nativeOnScreenCaptureStopped(
            long nativeTRTCMethodChannelAndroid,int reason);

    /**
     * The SEI payload bytes are handed over as received, together with the sender's userId.
     */
    private native static void nativeOnRecvSEIMsg(
            long nativeTRTCMethodChannelAndroid, String userId, byte[] byteArray);

    private native static void nativeOnConnectionLost(
            long nativeTRTCMethodChannelAndroid);

    private native static void nativeOnConnectionRecovery(
            long nativeTRTCMethodChannelAndroid);

    private native static void nativeOnUserVideoSizeChanged(long nativeTRTCMethodChannelAndroid,
            String userId, int streamType, int newWidth, int newHeight);

    private native static void nativeOnRemoteVideoStatusUpdated(long nativeTRTCMethodChannelAndroid,
            String userId, int streamType, int status, int reason);

    /**
     * The message arrives as JSON from convertTranscriberMessageToJson, or "{}" if conversion
     * failed.
     */
    private native static void nativeOnReceiveTranscriberMessage(long nativeTRTCMethodChannelAndroid,
            String roomId, String message);

    /**
     * Every override first checks the handle and returns early once destroyInstance has zeroed it,
     * then forwards its arguments to the matching native method. The extraInfo Bundles of onError,
     * onWarning and onRemoteVideoStatusUpdated are dropped. Events without an override here are
     * never forwarded.
     */
    private final TRTCCloudListener mTrtcCloudListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // A zero handle means the native side has let this channel go, so the event is
            // dropped.
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnError(mNativeTRTCMethodChannelAndroid, errCode, errMsg);
        }
        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnWarning(mNativeTRTCMethodChannelAndroid,warningCode, warningMsg);
        }
        @Override
        public void onEnterRoom(long result) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnEnterRoom(mNativeTRTCMethodChannelAndroid,result);
        }
        @Override
        public void onExitRoom(int reason) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnExitRoom(mNativeTRTCMethodChannelAndroid,reason);
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnSwitchRole(mNativeTRTCMethodChannelAndroid,errCode, errMsg);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnRemoteUserEnterRoom(mNativeTRTCMethodChannelAndroid,userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnRemoteUserLeaveRoom(mNativeTRTCMethodChannelAndroid,userId, reason);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnUserVideoAvailable(mNativeTRTCMethodChannelAndroid,userId, available);
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnUserSubStreamAvailable(mNativeTRTCMethodChannelAndroid,userId, available);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnUserAudioAvailable(mNativeTRTCMethodChannelAndroid,userId, available);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnFirstVideoFrame(mNativeTRTCMethodChannelAndroid,userId, streamType, width, height);
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnSendFirstLocalVideoFrame(mNativeTRTCMethodChannelAndroid,streamType);
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnSendFirstLocalAudioFrame(mNativeTRTCMethodChannelAndroid);
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            // Only the integer quality field of localQuality is sent; the remote list goes over
            // unchanged.
            nativeOnNetworkQuality(mNativeTRTCMethodChannelAndroid,localQuality.quality, remoteQuality);
        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            // The conversion runs only after the handle check, so no JSON is built for a destroyed
            // channel.
            String statisticsJson = convertStatisticsToJson(statistics);
            nativeOnStatistics(mNativeTRTCMethodChannelAndroid, statisticsJson);
        }

        @Override
        public void onCameraDidReady() {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnCameraDidReady(mNativeTRTCMethodChannelAndroid);
        }

        @Override
        public void onMicDidReady() {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnMicDidReady(mNativeTRTCMethodChannelAndroid);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnUserVoiceVolume(mNativeTRTCMethodChannelAndroid, userVolumes, totalVolume);
        }

        @Override
        public void onScreenCaptureStarted() {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnScreenCaptureStarted(mNativeTRTCMethodChannelAndroid);
        }

        @Override
        public void onScreenCapturePaused() {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            // The SDK gives no reason for a pause, so a fixed 0 is sent to fill the native reason
            // parameter.
            nativeOnScreenCapturePaused(mNativeTRTCMethodChannelAndroid, 0);
        }

        @Override
        public void onScreenCaptureResumed() {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            // As with pause, there is no reason from the SDK, so 0 is passed.
            nativeOnScreenCaptureResumed(mNativeTRTCMethodChannelAndroid, 0);
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnScreenCaptureStopped(mNativeTRTCMethodChannelAndroid, reason);
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnRecvSEIMsg(mNativeTRTCMethodChannelAndroid, userId, data);
        }

        @Override
        public void onConnectionLost() {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnConnectionLost(mNativeTRTCMethodChannelAndroid);
        }

        @Override
        public void onConnectionRecovery() {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnConnectionRecovery(mNativeTRTCMethodChannelAndroid);
        }

        @Override
        public void onUserVideoSizeChanged(String userId, int streamType, int newWidth, int newHeight) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnUserVideoSizeChanged(mNativeTRTCMethodChannelAndroid, userId, streamType, newWidth, newHeight);
        }

        @Override
        public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            nativeOnRemoteVideoStatusUpdated(mNativeTRTCMethodChannelAndroid, userId, streamType, status, reason);
        }
    };

    /**
     * Of all the transcriber events, only received messages are forwarded; start, stop and error
     * events end in empty methods.
     */
    private final AITranscriberManager.AITranscriberListener mAITranscriberListener =
            new AITranscriberManager.AITranscriberListener() {
        @Override
        public void onReceiveTranscriberMessage(
                String roomId, AITranscriberManager.TranscriberMessage message) {
            if (0 == mNativeTRTCMethodChannelAndroid) return;
            // The message object is turned into JSON text here, so native code never sees the Java
            // message type.
            String messageJson = convertTranscriberMessageToJson(message);
            nativeOnReceiveTranscriberMessage(mNativeTRTCMethodChannelAndroid, roomId, messageJson);
        }

        // An empty body; nothing reaches native code for this event.
        @Override
        public void onRealtimeTranscriberStarted(String roomId, String robotUserId) {}

        @Override
        public void onRealtimeTranscriberStopped(String roomId, String robotUserId, int error) {}

        @Override
        public void onRealtimeTranscriberError(
                String roomId, String robotUserId, int errCode, String errMsg) {}
    };

    // Helpers used by native code to unpack callback lists
    @CalledByNative
    public static int[] getQualityArray(
            List<TRTCCloudDef.TRTCQuality> qualityList) {
        // Fills the first of two parallel arrays: index i here and in getUserIdArray describe the
        // same list entry, so native code must call both on the same list. An empty list gives an
        // empty array, and a null list throws NullPointerException.
        int[] qualityArray = new int[qualityList.size()];
        for (int i = 0; i < qualityList.size(); i++) {
            qualityArray[i] = qualityList.get(i).quality;
        }
        return qualityArray;
    }

    @CalledByNative
    public static String[] getUserIdArray(
            List<TRTCCloudDef.TRTCQuality> qualityList) {
        // Parallel to getQualityArray and taken from the same TRTCQuality entries in the same
        // order.
        String[] userIdArray = new String[qualityList.size()];
        for (int i = 0; i < qualityList.size(); i++) {
            userIdArray[i] = qualityList.get(i).userId;
        }
        return userIdArray;
    }

    @CalledByNative
    public static String[] getVolumeInfoUserIdArray(
            List<TRTCCloudDef.TRTCVolumeInfo> volumeInfoList) {
        // The first of the volume-info arrays that native code reads side by side; all of them use
        // the list's order.
        String[] userIdArray = new String[volumeInfoList.size()];
        for (int i = 0; i < volumeInfoList.size(); i++) {
            userIdArray[i] = volumeInfoList.get(i).userId;
        }
        return userIdArray;
    }

    @CalledByNative
    public static int[] getVolumeInfoVolumeArray(
            List<TRTCCloudDef.TRTCVolumeInfo> volumeInfoList) {
        // Each entry's volume field, in the same order as getVolumeInfoUserIdArray.
        int[] volumeArray = new int[volumeInfoList.size()];
        for (int i = 0; i < volumeInfoList.size(); i++) {
            volumeArray[i] = volumeInfoList.get(i).volume;
        }
        return volumeArray;
    }

    @CalledByNative
    public static int[] getVolumeInfoVadArray(
            List<TRTCCloudDef.TRTCVolumeInfo> volumeInfoList) {
        // Each entry's vad field, index-aligned with the other volume arrays.
        int[] vadArray = new int[volumeInfoList.size()];
        for (int i = 0; i < volumeInfoList.size(); i++) {
            vadArray[i] = volumeInfoList.get(i).vad;
        }
        return vadArray;
    }

    @CalledByNative
    public static float[] getVolumeInfoSpectrumDataArray(
            List<TRTCCloudDef.TRTCVolumeInfo> volumeInfoList, int index) {
        // Reads one entry at a time, since each entry carries its own float array. An out-of-range
        // index returns null instead of throwing; for example, with 3 entries, index 3 or -1 gives
        // null.
        if (index >= 0 && index < volumeInfoList.size()) {
            return volumeInfoList.get(index).spectrumData;
        }
        return null;
    }

    /**
     * Writes segmentId, speakerUserId, sourceText, timestamp and isCompleted. translationTexts is
     * nested as an object only when it is non-null. A JSONException yields "{}", a parseable empty
     * object, unlike the empty string from convertStatisticsToJson.
     */
    private static String convertTranscriberMessageToJson(AITranscriberManager.TranscriberMessage message) {
        try {
            JSONObject json = new JSONObject();
            json.put("segmentId", message.segmentId);
            json.put("speakerUserId", message.speakerUserId);
            json.put("sourceText", message.sourceText);
            json.put("timestamp", message.timestamp);
            json.put("isCompleted", message.isCompleted);

            if (message.translationTexts != null) {
                // The translations are wrapped as one nested JSON object, not as a flat list of
                // fields.
                json.put("translationTexts", new JSONObject(message.translationTexts));
            }

            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Builds the eight top-level counters plus the localArray and remoteArray lists of per-stream
     * objects. An empty list gives an empty JSON array, and a JSONException gives an empty string,
     * which is then sent to native code as is.
     */
    private static String convertStatisticsToJson(TRTCStatistics statistics) {
        try {
            JSONObject json = new JSONObject();
            json.put("appCpu", statistics.appCpu);
            json.put("systemCpu", statistics.systemCpu);
            json.put("upLoss", statistics.upLoss);
            json.put("downLoss", statistics.downLoss);
            json.put("rtt", statistics.rtt);
            json.put("gatewayRtt", statistics.gatewayRtt);
            json.put("sendBytes", statistics.sendBytes);
            json.put("receiveBytes", statistics.receiveBytes);

            // One object per local stream, in the order the SDK gives them; streamType tells the
            // streams of each kind apart.
            JSONArray localArrayJson = new JSONArray();
            for (TRTCStatistics.TRTCLocalStatistics localStatistics : statistics.localArray) {
                JSONObject localStatisticsJson = new JSONObject();
                localStatisticsJson.put("width", localStatistics.width);
                localStatisticsJson.put("height", localStatistics.height);
                localStatisticsJson.put("frameRate", localStatistics.frameRate);
                localStatisticsJson.put("videoBitrate", localStatistics.videoBitrate);
                localStatisticsJson.put("audioSampleRate", localStatistics.audioSampleRate);
                localStatisticsJson.put("audioBitrate", localStatistics.audioBitrate);
                localStatisticsJson.put("streamType", localStatistics.streamType);
                localStatisticsJson.put("audioCaptureState", localStatistics.audioCaptureState);
                localArrayJson.put(localStatisticsJson);
            }
            json.put("localArray", localArrayJson);

            // One object per remote stream. The same userId can appear more than once, with a
            // different streamType each time.
            JSONArray remoteArrayJson = new JSONArray();
            for (TRTCStatistics.TRTCRemoteStatistics remoteStatistics : statistics.remoteArray) {
                JSONObject remoteStatisticsJson = new JSONObject();
                remoteStatisticsJson.put("userId", remoteStatistics.userId);
                remoteStatisticsJson.put("audioPacketLoss", remoteStatistics.audioPacketLoss);
                remoteStatisticsJson.put("videoPacketLoss", remoteStatistics.videoPacketLoss);
                remoteStatisticsJson.put("width", remoteStatistics.width);
                remoteStatisticsJson.put("height", remoteStatistics.height);
                remoteStatisticsJson.put("frameRate", remoteStatistics.frameRate);
                remoteStatisticsJson.put("videoBitrate", remoteStatistics.videoBitrate);
                remoteStatisticsJson.put("audioSampleRate", remoteStatistics.audioSampleRate);
                remoteStatisticsJson.put("audioBitrate", remoteStatistics.audioBitrate);
                remoteStatisticsJson.put("jitterBufferDelay", remoteStatistics.jitterBufferDelay);
                remoteStatisticsJson.put("point2PointDelay", remoteStatistics.point2PointDelay);
                remoteStatisticsJson.put("audioTotalBlockTime", remoteStatistics.audioTotalBlockTime);
                remoteStatisticsJson.put("audioBlockRate", remoteStatistics.audioBlockRate);
                remoteStatisticsJson.put("videoTotalBlockTime", remoteStatistics.videoTotalBlockTime);
                remoteStatisticsJson.put("videoBlockRate", remoteStatistics.videoBlockRate);
                remoteStatisticsJson.put("finalLoss", remoteStatistics.finalLoss);
                remoteStatisticsJson.put("remoteNetworkUplinkLoss", remoteStatistics.remoteNetworkUplinkLoss);
                remoteStatisticsJson.put("remoteNetworkRTT", remoteStatistics.remoteNetworkRTT);
                remoteStatisticsJson.put("streamType", remoteStatistics.streamType);
                remoteArrayJson.put(remoteStatisticsJson);
            }
            json.put("remoteArray", remoteArrayJson);

            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
