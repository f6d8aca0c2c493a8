/*
 * Implements the call engine as a process-wide singleton that turns each API method into a named
 * request for a native pipeline bridge. Most methods pack their arguments into a list, with enums
 * sent as ordinals and some nulls replaced by defaults, and callAPI serializes that list to a JSON
 * array string and hands it to the bridge on the main thread. The bridge answers through a
 * callback carrying an error, a message and a data string, which handleCallback or
 * handleValueCallback turn into the caller's Callback or ValueCallback. Observers are held by a
 * proxy that the constructor attaches to the bridge, and destroySharedInstance tears the engine
 * down.
 */
package com.tencent.cloud.tuikit.engine.impl.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.call.TUICallDefine.CallParams;
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.MediaType;
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.RecentCallsFilter;
import com.tencent.cloud.tuikit.engine.call.TUICallEngine;
import com.tencent.cloud.tuikit.engine.call.TUICallObserver;
import com.tencent.cloud.tuikit.engine.common.ContextProvider;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.AudioPlaybackDevice;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Callback;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Camera;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Error;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.PlayCallback;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.RoomId;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.ValueCallback;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.VideoEncoderParams;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.VideoRenderParams;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeDefine;
import com.tencent.cloud.tuikit.engine.impl.utils.ParamsParse;
import com.tencent.cloud.tuikit.engine.impl.utils.PathUtils;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TUICallEngineImpl extends TUICallEngine {
    private static final String TAG = "TUICallEngineImpl";

    /**
     * Guarded by the class lock in createInstance and destroySharedInstance; null until the first
     * createInstance and again after destroySharedInstance.
     */
    private static TUICallEngineImpl sInstance = null;
    // Reports push wake-ups through the call engine; one receiver serves every instance.
    private static PlatformBroadcastReceiver sPushReceiver = null;
    /**
     * Holds the application context rather than the one passed in, so a short-lived context given
     * to createInstance is not retained by the engine.
     */
    private final Context           mContext;

    private final TUICallEngineJni      mTUICallEngineJni;
    /**
     * Main-looper handler that runOnMainThread posts to; destroy clears whatever is still queued
     * on it.
     */
    private final Handler               mMainHandler;
    /**
     * Forwards bridge events to the registered TUICallObserver instances; it is attached to the
     * bridge once, in the constructor, and destroyed in destroy.
     */
    private final TUICallObserverProxy  mObserverProxy;

    private TUICallEngineImpl(Context context) {
        mContext = context.getApplicationContext();
        ContextProvider.setApplicationContext(mContext);
        mMainHandler = new Handler(Looper.getMainLooper());
        // Built on the caller's thread, so these fields are set as soon as the engine is handed
        // out, also for a destroy off the main thread.
        mTUICallEngineJni = new TUICallEngineJni();
        mObserverProxy = new TUICallObserverProxy();
        // Attached before the constructor returns, so bridge events can reach observers that are
        // added later through addObserver.
        mTUICallEngineJni.getPipelineBridge().addObserver(mObserverProxy);
    }

    /**
     * Returns the one shared engine, creating it on the first call; later calls ignore their
     * context and return the existing instance. The class lock lets two concurrent first calls
     * build only one engine.
     */
    public static TUICallEngineImpl createInstance(Context context) {
        synchronized (TUICallEngineImpl.class) {
            if (sInstance == null) {
                sInstance = new TUICallEngineImpl(context);
                // The receiver is created at most once per process: destroySharedInstance leaves
                // it in place, so a later createInstance reuses it.
                if (sPushReceiver == null) {
                    sPushReceiver = new PlatformBroadcastReceiver();
                }
            }
            return sInstance;
        }
    }

    /**
     * With no instance it only clears the field. Afterwards the next createInstance builds a fresh
     * engine, while references to the old one still held by callers point at a destroyed object.
     */
    public static void destroySharedInstance() {
        synchronized (TUICallEngineImpl.class) {
            if (sInstance != null) {
                sInstance.destroy();
            }
            sInstance = null;
        }
    }

    /**
     * Runs in this order: the JNI side is shut down first, then queued main-thread runnables,
     * including callAPI requests not yet handed to the bridge, are dropped, then the observer
     * proxy is released.
     */
    private void destroy() {
        if (mTUICallEngineJni != null) {
            mTUICallEngineJni.destroy();
        }
        mMainHandler.removeCallbacksAndMessages(null);
        mObserverProxy.destroy();
    }

    /**
     * Observer changes run through runOnMainThread like API requests, so when posted they are
     * ordered with bridge calls posted before them.
     */
    @Override
    public void addObserver(TUICallObserver observer) {
        runOnMainThread(() -> mObserverProxy.addObserver(observer));
    }

    @Override
    public void removeObserver(TUICallObserver observer) {
        runOnMainThread(() -> mObserverProxy.removeObserver(observer));
    }

    @Override
    public void init(int sdkAppId, String userId, String userSig, Callback callback) {
        // Sent to the bridge as the "login" request, with the arguments in a fixed order: app id,
        // user id, signature, then the init and log directories from PathUtils.
        List<Object> paramList = new ArrayList<>();
        paramList.add(sdkAppId);
        paramList.add(userId);
        paramList.add(userSig);
        paramList.add(PathUtils.getSDKInitPath(mContext));
        paramList.add(PathUtils.getSDKLogPath(mContext));
        callAPI("login", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    /**
     * Folds roomId into params and delegates to the four-argument call. The caller's CallParams
     * object is written to; a null roomId keeps whatever roomId params already had, and a null
     * params becomes a new CallParams.
     */
    @Override
    public void call(RoomId roomId, String userId, MediaType callMediaType, CallParams params, Callback callback) {
        if (params == null) {
            params = new CallParams();
        }
        if (roomId != null) {
            params.roomId = roomId;
        }
        call(userId, callMediaType, params, callback);
    }

    @Override
    public void call(String userId, MediaType callMediaType, CallParams params, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(userId);
        // A null media type is sent as the ordinal of MediaType.Unknown, so the native side
        // receives an integer in this position.
        paramList.add(callMediaType != null ? callMediaType.ordinal() : MediaType.Unknown.ordinal());
        // ParamsParse converts params into a JSON object that ends up nested inside the request
        // array.
        paramList.add(ParamsParse.callParamsToJsonObject(params));
        callAPI("call", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    /**
     * Same roomId folding as the room-aware call, then delegates to the groupCall overload without
     * a roomId.
     */
    @Override
    public void groupCall(RoomId roomId, String groupId, List<String> userIdList, MediaType mediaType, CallParams params, Callback callback) {
        if (params == null) {
            params = new CallParams();
        }
        if (roomId != null) {
            params.roomId = roomId;
        }
        groupCall(groupId, userIdList, mediaType, params, callback);
    }

    @Override
    public void groupCall(String groupId, List<String> userIdList, MediaType callMediaType, CallParams params, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(groupId);
        // The id list becomes a nested JSON array inside the request.
        paramList.add(userIdList);
        paramList.add(callMediaType != null ? callMediaType.ordinal() : MediaType.Unknown.ordinal());
        paramList.add(ParamsParse.callParamsToJsonObject(params));
        callAPI("groupCall", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void calls(List<String> userIdList, MediaType callMediaType, CallParams params, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        // The group id comes from params.chatGroupId; with null params or a null chatGroupId it is
        // sent as an empty string, so calls(ids, type, null, cb) sends an empty string first, then
        // the ids.
        paramList.add(params != null && params.chatGroupId != null ? params.chatGroupId : "");
        paramList.add(userIdList);
        paramList.add(callMediaType != null ? callMediaType.ordinal() : MediaType.Unknown.ordinal());
        paramList.add(ParamsParse.callParamsToJsonObject(params));
        callAPI("calls", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void accept(Callback callback) {
        // Takes no arguments, so the request is an empty JSON array; the answer's data string is
        // ignored and only success or error reaches the callback.
        callAPI("accept", new ArrayList<>(), (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void reject(Callback callback) {
        callAPI("reject", new ArrayList<>(), (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void hangup(Callback callback) {
        callAPI("hangup", new ArrayList<>(), (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void ignore(Callback callback) {
        callAPI("ignore", new ArrayList<>(), (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void join(String callId, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        // A null call id is sent as an empty string.
        paramList.add(callId != null ? callId : "");
        callAPI("join", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void inviteUser(List<String> userIdList, CallParams params, ValueCallback<List<String>> callback) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(userIdList);
        paramList.add(ParamsParse.callParamsToJsonObject(params));
        callAPI("inviteUser", paramList, (error, errorMessage, jsonData) -> {
            if (callback == null) {
                return;
            }
            if (error == TUICommonDefine.Error.SUCCESS) {
                // On success the data string is parsed as a JSON array and handed back as a list
                // of user id strings.
                callback.onSuccess(ParamsParse.JSONArrayToList(ParamsParse.StringToJSONArray(jsonData), String.class));
            } else {
                callback.onError(error.getValue(), errorMessage);
            }
        });
    }

    @Override
    public void joinInGroupCall(RoomId roomId, String groupId, MediaType callMediaType, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        // The room id is converted to a JSON object by ParamsParse and nested in the request.
        paramList.add(ParamsParse.roomIdToJsonObject(roomId));
        paramList.add(groupId);
        paramList.add(callMediaType != null ? callMediaType.ordinal() : MediaType.Unknown.ordinal());
        callAPI("joinInGroupCall", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void switchCallMediaType(MediaType callMediaType) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(callMediaType != null ? callMediaType.ordinal() : MediaType.Unknown.ordinal());
        // Passes a null callback, so no result or error of this request reaches the caller.
        callAPI("switchCallMediaType", paramList, null);
    }

    @Override
    public void startRemoteView(String userId, final TUIVideoView videoView, PlayCallback callback) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(userId);
        // The view crosses as the value from getJObjectAddress rather than as an object, since
        // every request element must fit into JSON.
        paramList.add(TUICallEngineJni.getJObjectAddress(videoView));
        // Here the third callback argument is the user id, not JSON. On success the errorMessage
        // text carries the playback event name, and any name other than "onPlaying" or "onLoading"
        // is ignored.
        callAPI("startRemoteView", paramList, (error, errorMessage, remoteUserId) -> {
            if (callback == null) {
                return;
            }
            if (error != TUICommonDefine.Error.SUCCESS) {
                callback.onError(remoteUserId, error.getValue(), errorMessage);
            } else {
                if ("onPlaying".equals(errorMessage)) {
                    callback.onPlaying(remoteUserId);
                } else if ("onLoading".equals(errorMessage)) {
                    callback.onLoading(remoteUserId);
                }
            }
        });
    }

    @Override
    public void stopRemoteView(String userId) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(userId);
        callAPI("stopRemoteView", paramList, null);
    }

    @Override
    public void openCamera(Camera camera, final TUIVideoView videoView, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        // Any value other than Camera.Front, null included, is sent as false.
        boolean isFront = camera == Camera.Front;
        paramList.add(isFront);
        paramList.add(TUICallEngineJni.getJObjectAddress(videoView));
        callAPI("openCamera", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void closeCamera() {
        // No callback is given, so the caller is not told whether the camera closed.
        callAPI("closeCamera", new ArrayList<>(), null);
    }

    @Override
    public void switchCamera(Camera camera) {
        List<Object> paramList = new ArrayList<>();
        boolean isFront = camera == Camera.Front;
        paramList.add(isFront);
        callAPI("switchCamera", paramList, null);
    }

    @Override
    public void openMicrophone(Callback callback) {
        callAPI("openMicrophone", new ArrayList<>(), (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void closeMicrophone() {
        callAPI("closeMicrophone", new ArrayList<>(), null);
    }

    @Override
    public void selectAudioPlaybackDevice(AudioPlaybackDevice audioPlaybackDevice) {
        List<Object> paramList = new ArrayList<>();
        // A null device falls back to the speakerphone ordinal.
        paramList.add(audioPlaybackDevice != null ? audioPlaybackDevice.ordinal() : AudioPlaybackDevice.Speakerphone.ordinal());
        callAPI("selectAudioPlaybackDevice", paramList, null);
    }

    @Override
    public void setSelfInfo(String nickname, String avatar, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(nickname);
        paramList.add(avatar);
        callAPI("setSelfInfo", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void enableMultiDeviceAbility(boolean enable, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(enable);
        callAPI("enableMultiDeviceAbility", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void queryOfflineCall() {
        // Sent with no arguments and no callback; any outcome is not reported to the caller.
        callAPI("queryOfflineCall", new ArrayList<>(), null);
    }

    @Override
    public void deleteRecordCalls(List<String> callIdList, ValueCallback callback) {
        List<Object> paramList = new ArrayList<>();
        // The ids cross as a nested JSON array.
        paramList.add(callIdList);
        // On success jsonData holds the ids of the records deleted.
        callAPI("deleteRecordCalls", paramList, (error, errorMessage, jsonData) -> handleValueCallback(callback, error,
                errorMessage, jsonData));
    }

    @Override
    public void queryRecentCalls(RecentCallsFilter filter, ValueCallback callback) {
        List<Object> paramList = new ArrayList<>();
        // RecentCallsFilter has no fields, so it crosses as an empty object.
        paramList.add(new JSONObject());
        // On success jsonData holds the ids of the recorded calls, the most recent first.
        callAPI("queryRecentCalls", paramList, (error, errorMessage, jsonData) -> handleValueCallback(callback, error,
                errorMessage, jsonData));
    }

    @Override
    public void setVideoRenderParams(String userId, VideoRenderParams params, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(userId);
        // params and its fillMode and rotation must be non-null: they are dereferenced on the
        // caller's thread, before anything is posted.
        paramList.add(params.fillMode.ordinal());
        paramList.add(params.rotation.ordinal());
        callAPI("setVideoRenderParams", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void setVideoEncoderParams(VideoEncoderParams params, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        // resolution is sent by its getValue code while resolutionMode is sent by ordinal; params,
        // resolution and resolutionMode must all be non-null.
        paramList.add(params.resolution.getValue());
        paramList.add(params.resolutionMode.ordinal());
        callAPI("setVideoEncoderParams", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void setBeautyLevel(float beautyLevel, Callback callback) {
        // Unlike the other setters this bypasses the bridge: it runs on the caller's thread
        // against the TRTCCloud beauty manager and calls onSuccess at once, so the callback never
        // receives onError.
        TXBeautyManager beautyManager = getTRTCCloudInstance().getBeautyManager();
        beautyManager.setBeautyStyle(1);
        beautyManager.setBeautyLevel(beautyLevel);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void setBlurBackground(int level, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        // The level is passed through unchanged; no range is checked here.
        paramList.add(level);
        callAPI("setBlurBackground", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public void setVirtualBackground(String imagePath, Callback callback) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(imagePath);
        callAPI("setVirtualBackground", paramList, (error, errorMessage, jsonData) -> handleCallback(callback, error, errorMessage));
    }

    @Override
    public TRTCCloud getTRTCCloudInstance() {
        // Returns through the JNI object created in the constructor.
        return mTUICallEngineJni.getTRTCCloudInstance();
    }

    @Override
    public void callExperimentalAPI(String jsonStr) {
        List<Object> paramList = new ArrayList<>();
        // The JSON text travels as a string element of the request array, so it is escaped inside
        // the array rather than merged into it.
        paramList.add(jsonStr);
        callAPI("callExperimentalAPI", paramList, null);
    }

    /**
     * Builds the JSON with new JSONArray(list): numbers, booleans and strings become values, lists
     * become nested arrays and JSONObjects stay objects. Both serialization and the bridge call
     * happen inside the runnable, so they run on the main thread when posted.
     */
    private void callAPI(String api, List<Object> params, TUIPipelineBridgeDefine.APICallRespondCallback callback) {
        runOnMainThread(() -> {
            mTUICallEngineJni.getPipelineBridge().callAPI(api, new JSONArray(params).toString(), callback);
        });
    }

    /**
     * Maps a bridge answer onto a plain Callback: Error.SUCCESS calls onSuccess, any other error
     * calls onError with its numeric value and message; the data string is dropped. A null
     * callback makes it a no-op.
     */
    private void handleCallback(Callback callback, Error error, String errorMessage) {
        if (callback == null) {
            return;
        }
        if (error == TUICommonDefine.Error.SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onError(error.getValue(), errorMessage);
        }
    }

    /**
     * Like handleCallback, for an answer whose jsonData is a JSON array of strings, handed back as a
     * list.
     */
    private void handleValueCallback(ValueCallback callback, Error error, String errorMessage, String jsonData) {
        if (callback == null) {
            return;
        }
        if (error == TUICommonDefine.Error.SUCCESS) {
            callback.onSuccess(ParamsParse.JSONArrayToList(ParamsParse.StringToJSONArray(jsonData), String.class));
        } else {
            callback.onError(error.getValue(), errorMessage);
        }
    }

    /**
     * Runs the task inline when already on the main looper, otherwise posts it. A request made on
     * the main thread therefore runs before requests that other threads posted earlier but that
     * are still queued.
     */
    private void runOnMainThread(Runnable runnable) {
        if (mMainHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
