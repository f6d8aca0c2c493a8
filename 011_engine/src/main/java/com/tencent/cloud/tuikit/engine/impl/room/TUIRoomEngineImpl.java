/*
 * Adapts the room engine API onto a native-backed engine object (TUIRoomEngineJni) and its
 * pipeline bridge, moving most calls onto the Android main thread before they reach either. One
 * process-wide shared instance is built lazily under the class lock, and further independent
 * engines can be created and destroyed through the static experimental API. Each engine owns one
 * JNI engine and one observer proxy; the proxy is registered with the bridge at construction, and
 * addObserver and removeObserver update the JNI engine and the proxy together. Request-returning
 * methods, the TRTC manager getters and a few setters run directly on the caller's thread, while
 * the rest are queued on one shared main-thread handler, tagged with the engine so destroy can
 * drop them. The experimental API and user search send their arguments to the bridge as a JSON
 * array and decode its JSON replies back into callback values.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.cloud.tuikit.engine.common.ContextProvider;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveLayoutManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeDefine;
import com.tencent.cloud.tuikit.engine.impl.utils.ParamsParse;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.base.util.LiteavLog;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TUIRoomEngineImpl extends TUIRoomEngine {
    private static final String TAG            = "TUIRoomEngineImpl";
    /**
     * One handler on the main looper is shared by every engine instance and by the static login
     * calls; their queued tasks are told apart only by the token they are posted with.
     */
    private static final Handler sMainHandler  = new Handler(Looper.getMainLooper());
    /**
     * Application context kept from the last login call; it is static, so every engine and the
     * queued login task read the same value.
     */
    private static       Context sAppContext;
    /**
     * Owned by this engine alone; it is final and set in the constructor, so it is non-null for
     * the engine's whole life.
     */
    private final TUIRoomEngineJni         mTUIRoomEngineJni;
    /**
     * Registered as a pipeline-bridge observer in the constructor and torn down in destroy;
     * observers given to addObserver are added here as well as to the JNI engine.
     */
    private final TUIRoomObserverProxy     mObserverProxy;
    /**
     * Lazily built shared engine; in the shown code it is read and written only inside the class
     * lock, in sharedInstance and destroySharedInstance.
     */
    private static       TUIRoomEngineImpl sInstance = null;

    /**
     * Fields are assigned here on the caller's thread, so they are set as soon as the engine is
     * handed out, also to the synchronous request methods and to destroy on a worker thread.
     */
    private TUIRoomEngineImpl(boolean createBySharedInstance) {
        // true marks the shared engine; sub-rooms built through the experimental API pass false.
        mTUIRoomEngineJni = new TUIRoomEngineJni(createBySharedInstance);
        mObserverProxy = new TUIRoomObserverProxy();
        mTUIRoomEngineJni.getPipelineBridge().addObserver(mObserverProxy);
    }

    /**
     * Repeated calls return the same object until destroySharedInstance clears it; the lock means
     * concurrent first calls still build only one engine.
     */
    public static TUIRoomEngineImpl sharedInstance() {
        synchronized (TUIRoomEngineImpl.class) {
            if (sInstance == null) {
                sInstance = new TUIRoomEngineImpl(true);
            }
            return sInstance;
        }
    }

    /**
     * If no shared instance exists, there is nothing to destroy and none is built.
     */
    public static void destroySharedInstance() {
        synchronized (TUIRoomEngineImpl.class) {
            if (sInstance != null) {
                sInstance.destroy();
            }
            // Cleared in every case, so the next sharedInstance call builds a fresh engine rather
            // than handing back the destroyed one.
            sInstance = null;
        }
    }

    public void destroy() {
        if (mTUIRoomEngineJni != null) {
            mTUIRoomEngineJni.destroy();
        }
        // The handler is shared, so only the tasks this engine posted (its own token) are dropped;
        // those of other engines and of the static calls still run. Tasks queued for this engine
        // never run against the destroyed native engine.
        sMainHandler.removeCallbacksAndMessages(this);
        // The proxy goes last, after the native engine is destroyed and this engine's queued tasks
        // are dropped.
        mObserverProxy.destroy();
    }

    /**
     * Static and independent of any engine: it neither needs nor builds the shared instance.
     */
    public static void login(Context context, int sdkAppId, String userId, String userSig, TUIRoomDefine.ActionCallback callback) {
        // Stored before posting because the queued task reads the static field when it runs, not
        // when it is posted; the application context is kept rather than the one passed in.
        sAppContext = context.getApplicationContext();
        ContextProvider.setApplicationContext(sAppContext);
        // Null token: static calls belong to no engine, so no engine's destroy removes them from
        // the queue.
        runOnMainThread(() -> TUIRoomEngineJni.login(sAppContext, sdkAppId, userId, userSig, callback), null);
    }

    public static void logout(TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> TUIRoomEngineJni.logout(callback), null);
    }

    public static void setSelfInfo(String userName, String avatarUrl, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> TUIRoomEngineJni.setSelfInfo(userName, avatarUrl, callback), null);
    }

    /**
     * Same queued, token-less path as login; this overload passes the whole LoginUserInfo to
     * setLoginInfo.
     */
    public static void setSelfInfo(TUIRoomDefine.LoginUserInfo userInfo, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> TUIRoomEngineJni.setLoginInfo(userInfo, callback), null);
    }

    /**
     * Runs synchronously on the caller's thread, unlike the other static login calls.
     */
    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        return TUIRoomEngineJni.getSelfInfo();
    }

    /**
     * Returns null at once; the result only arrives through the callback after the bridge replies.
     */
    @Override
    public Object callExperimentalAPI(String jsonStr, TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        runOnMainThread(() -> {
            List<Object> paramList = new ArrayList<>();
            // A null string is sent as an empty string, so the bridge always gets a one-element
            // argument array, for example [""].
            paramList.add(jsonStr == null ? "" : jsonStr);
            callAPI("callExperimentalAPI", paramList,
                    (error, message, jsonData) -> callExperimentalAPIResponse(callback, error, message, jsonData));
        });
        return null;
    }

    /**
     * Two commands are handled locally by the JSON field api: {"api":"createSubRoom"} returns a
     * new non-shared engine, and {"api":"destroySubRoom"} destroys the engine passed as param and
     * returns whether it was one. Any other api, or a string that fails to parse or lacks api, is
     * passed to the native layer and null is returned.
     */
    public static Object callExperimentalAPI(String jsonStr, Object param) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String api = jsonObject.getString("api");
            if ("createSubRoom".equals(api)) {
                return createSubRoom();
            } else if ("destroySubRoom".equals(api)) {
                return destroySubRoom(param);
            }
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
        TUIRoomEngineJni.callExperimentalAPI(jsonStr);
        return null;
    }

    /**
     * Each call builds a separate engine with its own JNI engine and proxy; it is not stored here,
     * so releasing it is left to destroySubRoom or destroy.
     */
    private static TUIRoomEngine createSubRoom() {
        return new TUIRoomEngineImpl(false);
    }

    /**
     * For null or any object that is not an engine, nothing is destroyed and false is returned.
     */
    private static boolean destroySubRoom(Object roomEngine) {
        if ((roomEngine instanceof TUIRoomEngineImpl)) {
            ((TUIRoomEngineImpl) roomEngine).destroy();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addObserver(TUIRoomObserver observer) {
        // Both registrations happen in the same main-thread task, so the JNI engine and the proxy
        // are updated together with no other queued task between them.
        runOnMainThread(() -> {
            mTUIRoomEngineJni.addObserver(observer);
            mObserverProxy.addObserver(observer);
        });
    }

    @Override
    public void removeObserver(TUIRoomObserver observer) {
        runOnMainThread(() -> {
            mTUIRoomEngineJni.removeObserver(observer);
            mObserverProxy.removeObserver(observer);
        });
    }

    /**
     * Like most methods below, this returns at once and makes the JNI call later on the main
     * thread; any result arrives only through the callback.
     */
    @Override
    public void createRoom(TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.createRoom(roomInfo, callback));
    }

    @Override
    public void destroyRoom(TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.destroyRoom(callback));
    }

    @Override
    public void enterRoom(String roomId, TUIRoomDefine.GetRoomInfoCallback callback) {
        // Defaults to a conference room with default enter options; the overloads below narrow
        // this step by step.
        runOnMainThread(() -> mTUIRoomEngineJni.enterRoom(roomId, TUIRoomDefine.RoomType.CONFERENCE,
                new TUIRoomDefine.EnterRoomOptions(), callback));
    }

    @Override
    public void enterRoom(String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.enterRoom(roomId, roomType,
                new TUIRoomDefine.EnterRoomOptions(), callback));
    }

    @Override
    public void enterRoom(String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.EnterRoomOptions options, TUIRoomDefine.GetRoomInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.enterRoom(roomId, roomType, options, callback));
    }

    @Override
    public void exitRoom(boolean isSyncWaiting, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.exitRoom(isSyncWaiting, callback));
    }

    @Override
    public void fetchRoomInfo(TUIRoomDefine.GetRoomInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.fetchRoomInfo(callback));
    }

    @Override
    public void fetchRoomInfo(String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.fetchRoomInfo(roomId, roomType, callback));
    }

    @Override
    public void updateRoomNameByAdmin(String roomName, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateRoomNameByAdmin(roomName, callback));
    }

    @Override
    public void updateRoomSeatModeByAdmin(TUIRoomDefine.SeatMode seatMode, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateRoomSeatModeByAdmin(seatMode, callback));
    }

    @Override
    public void updateRoomPasswordByAdmin(String password, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateRoomPasswordByAdmin(password, callback));
    }

    @Override
    public void getRoomMetadata(List<String> keys, TUIRoomDefine.GetRoomMetadataCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getRoomMetadata(keys, callback));
    }

    @Override
    public void setRoomMetadataByAdmin(HashMap<String, String> metadata, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.setRoomMetadataByAdmin(metadata, callback));
    }

    @Override
    public void setLocalVideoView(TUIRoomDefine.VideoStreamType streamType, TUIVideoView videoView) {
        runOnMainThread(() -> mTUIRoomEngineJni.setLocalVideoView(streamType, videoView));
    }

    @Override
    public void setLocalVideoView(TUIVideoView videoView) {
        runOnMainThread(() -> mTUIRoomEngineJni.setLocalVideoView(videoView));
    }

    /**
     * Runs on the caller's thread against TRTC directly, not through the queue; the mute image is
     * shown at a fixed 5 frames per second.
     */
    @Override
    public void setLocalVideoMuteImage(Bitmap image) {
        int imageFps = 5;
        getTRTCCloud().setVideoMuteImage(image, imageFps);
    }

    @Override
    public void openLocalCamera(boolean isFront, TUIRoomDefine.VideoQuality quality, TUIRoomDefine.ActionCallback callback) {
        // The JNI call takes the camera choice as an int: 1 when isFront is true, 0 otherwise.
        runOnMainThread(() -> mTUIRoomEngineJni.openLocalCamera(isFront ? 1 : 0, quality, callback));
    }

    @Override
    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType, TUIVideoView videoView) {
        runOnMainThread(() -> mTUIRoomEngineJni.setRemoteVideoView(userId, streamType, videoView));
    }

    @Override
    public void closeLocalCamera() {
        runOnMainThread(mTUIRoomEngineJni::closeLocalCamera);
    }

    @Override
    public void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateVideoQuality(quality));
    }

    @Override
    public void setVideoResolutionMode(TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.ResolutionMode mode) {
        runOnMainThread(() -> mTUIRoomEngineJni.setVideoResolutionMode(streamType, mode));
    }

    @Override
    public void updateVideoQualityEx(TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.RoomVideoEncoderParams encoderParams) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateVideoQualityEx(streamType, encoderParams));
    }

    @Override
    public void enableGravitySensor(boolean enabled) {
        runOnMainThread(() -> mTUIRoomEngineJni.enableGravitySensor(enabled));
    }

    @Override
    public void closeLocalMicrophone() {
        runOnMainThread(mTUIRoomEngineJni::closeLocalMicrophone);
    }

    @Override
    public void updateAudioQuality(TUIRoomDefine.AudioQuality quality) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateAudioQuality(quality));
    }

    @Override
    public void startScreenSharing() {
        runOnMainThread(() -> mTUIRoomEngineJni.startScreenSharing());
    }

    @Override
    public void stopScreenSharing() {
        runOnMainThread(() -> mTUIRoomEngineJni.stopScreenSharing());
    }

    @Override
    public void startPushLocalVideo() {
        runOnMainThread(mTUIRoomEngineJni::startPushLocalVideo);
    }

    @Override
    public void stopPushLocalVideo() {
        runOnMainThread(mTUIRoomEngineJni::stopPushLocalVideo);
    }

    @Override
    public void openLocalMicrophone(TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.openLocalMicrophone(quality, callback));
    }

    @Override
    public void muteLocalAudio() {
        runOnMainThread(() -> mTUIRoomEngineJni.muteLocalAudio());
    }

    @Override
    public void unmuteLocalAudio(TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.unmuteLocalAudio(callback));
    }

    @Override
    public void enableSystemAudioSharing(boolean enable) {
        runOnMainThread(() -> mTUIRoomEngineJni.enableSystemAudioSharing(enable));
    }

    @Override
    public void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.PlayCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.startPlayRemoteVideo(userId, streamType, callback));
    }

    @Override
    public void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        runOnMainThread(() -> mTUIRoomEngineJni.stopPlayRemoteVideo(userId, streamType));
    }

    @Override
    public void muteRemoteAudioStream(String userId, boolean mute) {
        runOnMainThread(() -> mTUIRoomEngineJni.muteRemoteAudioStream(userId, mute));
    }

    @Override
    public void setCustomInfoForUser(String userId, HashMap<String, byte[]> customContentMap, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.setCustomInfoForUser(userId, customContentMap, callback));
    }

    @Override
    public void getUserList(long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getUserList(nextSequence, callback));
    }

    @Override
    public void getUserInfo(String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getUserInfo(userId, callback));
    }

    @Override
    public void searchUsers(TUIRoomDefine.UserSearchParam userSearchParam, TUIRoomDefine.UserSearchCallback callback) {
        runOnMainThread(() -> {
            List<Object> paramsList = new ArrayList<>();
            // A null param sends two empty strings, so the array always has two elements: keyword
            // first, cursor second.
            paramsList.add(userSearchParam == null ? "" : userSearchParam.keyword);
            paramsList.add(userSearchParam == null ? "" : userSearchParam.cursor);
            callAPI("searchUsers", paramsList,
                    (error, message, jsonData) -> searchUsersResponse(callback, error, message, jsonData));
        });
    }

    @Override
    public void changeUserNameCard(String userId, String nameCard, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.changeUserNameCard(userId, nameCard, callback));
    }

    @Override
    public void changeUserRole(String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.changeUserRole(userId, role, callback));
    }

    @Override
    public void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.kickRemoteUserOutOfRoom(userId, callback));
    }

    @Override
    public void addCategoryTagForUsers(int userTag, List<String> userList, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.addCategoryTagForUsers(userTag, userList, callback));
    }

    @Override
    public void removeCategoryTagForUsers(int userTag, List<String> userList, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.removeCategoryTagForUsers(userTag, userList, callback));
    }

    @Override
    public void getUserListByTag(int tag, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getUserListByTag(tag, nextSequence, callback));
    }

    @Override
    public void disableDeviceForAllUserByAdmin(TUIRoomDefine.MediaDevice device, boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        // The JNI method takes the flag before the device, the reverse of this method's parameter
        // order.
        runOnMainThread(() -> mTUIRoomEngineJni.disableDeviceForAllUserByAdmin(isDisable, device, callback));
    }

    /**
     * Not queued: this and the other Request-returning calls (applyToAdminToOpenLocalDevice,
     * takeSeat, takeUserOnSeatByAdmin) call the JNI engine on the caller's thread so the Request
     * can be returned directly.
     */
    @Override
    public TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, int timeout, TUIRoomDefine.RequestCallback callback) {
        return mTUIRoomEngineJni.openRemoteDeviceByAdmin(userId, device, timeout, callback);
    }

    @Override
    public void closeRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.closeRemoteDeviceByAdmin(userId, device, callback));
    }

    @Override
    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice device, int timeout, TUIRoomDefine.RequestCallback callback) {
        return mTUIRoomEngineJni.applyToAdminToOpenLocalDevice(device, timeout, callback);
    }

    @Override
    public void getSeatList(TUIRoomDefine.GetSeatListCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getSeatList(callback));
    }

    @Override
    public void lockSeatByAdmin(int seatIndex, TUIRoomDefine.SeatLockParams lockParams, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.lockSeatByAdmin(seatIndex, lockParams, callback));
    }

    @Override
    public TUIRoomDefine.Request takeSeat(int seatIndex, int timeout, TUIRoomDefine.RequestCallback callback) {
        return mTUIRoomEngineJni.takeSeat(seatIndex, timeout, callback);
    }

    @Override
    public void leaveSeat(TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.leaveSeat(callback));
    }

    @Override
    public void moveToSeat(int seatIndex, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.moveToSeat(seatIndex, callback));
    }

    @Override
    public TUIRoomDefine.Request takeUserOnSeatByAdmin(int seatIndex, String userId, int timeout, TUIRoomDefine.RequestCallback callback) {
        return mTUIRoomEngineJni.takeUserOnSeatByAdmin(seatIndex, userId, timeout, callback);
    }

    @Override
    public void kickUserOffSeatByAdmin(int seatIndex, String userId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.kickUserOffSeatByAdmin(seatIndex, userId, callback));
    }

    @Override
    public void getSeatApplicationList(TUIRoomDefine.RequestListCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getSeatApplicationList(callback));
    }

    @Override
    public void disableSendingMessageByAdmin(String userId, boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        // As with the device call, the JNI method takes the flag before the user id.
        runOnMainThread(() -> mTUIRoomEngineJni.disableSendingMessageByAdmin(isDisable, userId, callback));
    }

    @Override
    public void disableSendingMessageForAllUser(boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.disableSendingMessageForAllUser(isDisable, callback));
    }

    @Override
    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.cancelRequest(requestId, callback));
    }

    @Override
    public void responseRemoteRequest(String requestId, boolean agree, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.responseRemoteRequest(requestId, agree, callback));
    }

    /**
     * The device, beauty and audio-effect getters below, and the beauty setters, all reach this
     * JNI-owned TRTCCloud on the caller's thread.
     */
    @Override
    public TRTCCloud getTRTCCloud() {
        return mTUIRoomEngineJni.getTRTCCloud();
    }

    @Override
    public TXDeviceManager getDeviceManager() {
        return getTRTCCloud().getDeviceManager();
    }

    @Override
    public TXBeautyManager getBeautyManager() {
        return getTRTCCloud().getBeautyManager();
    }

    @Override
    public TXAudioEffectManager getAudioEffectManager() {
        return getTRTCCloud().getAudioEffectManager();
    }

    /**
     * Delegates to the room device manager and returns 0 in every case, whatever the switch does.
     */
    @Override
    public int switchCamera(boolean frontCamera) {
        getMediaDeviceManager().switchCamera(frontCamera);
        return 0;
    }

    @Override
    public void setBeautyLevel(int beautyStyle, float beautyLevel) {
        TXBeautyManager beautyMgr = getTRTCCloud().getBeautyManager();
        beautyMgr.setBeautyStyle(beautyStyle);
        beautyMgr.setBeautyLevel(beautyLevel);
    }

    @Override
    public void setWhitenessLevel(float whiteness) {
        getTRTCCloud().getBeautyManager().setWhitenessLevel(whiteness);
    }

    @Override
    public Object getExtension(TUICommonDefine.ExtensionType type) {
        // Only these six types are mapped. Any other type returns null, including the connection
        // and battle managers, which have their own getters.
        if (TUICommonDefine.ExtensionType.DEVICE_MANAGER.equals(type)) {
            return getMediaDeviceManager();
        } else if (TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER.equals(type)) {
            return getLiveListManager();
        } else if (TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER.equals(type)) {
            return getConferenceListManager();
        } else if (TUICommonDefine.ExtensionType.CONFERENCE_INVITATION_MANAGER.equals(type)) {
            return getConferenceInvitationManager();
        } else if (TUICommonDefine.ExtensionType.LIVE_LAYOUT_MANAGER.equals(type)) {
            return getLiveLayoutManager();
        } else if (TUICommonDefine.ExtensionType.SONG_LIST_MANAGER.equals(type)) {
            return mTUIRoomEngineJni.getSongListManager();
        } else {
            return null;
        }
    }

    private TUILiveListManager getLiveListManager() {
        return mTUIRoomEngineJni.getLiveListManager();
    }

    private TUIConferenceListManager getConferenceListManager() {
        return mTUIRoomEngineJni.getConferenceListManager();
    }

    private TUIConferenceInvitationManager getConferenceInvitationManager() {
        return mTUIRoomEngineJni.getConferenceInvitationManager();
    }

    private TUILiveLayoutManager getLiveLayoutManager() {
        return mTUIRoomEngineJni.getLiveLayoutManager();
    }

    @Override
    public TUIRoomDeviceManager getMediaDeviceManager() {
        return mTUIRoomEngineJni.getMediaDeviceManager();
    }

    @Override
    public TUILiveConnectionManager getLiveConnectionManager() {
        return mTUIRoomEngineJni.getLiveConnectionManager();
    }

    @Override
    public TUILiveBattleManager getLiveBattleManager() {
        return mTUIRoomEngineJni.getLiveBattleManager();
    }

    // An engine's own tasks carry the engine as their token, so its destroy can drop just those.
    private void runOnMainThread(Runnable run) {
        runOnMainThread(run, this);
    }

    /**
     * Runs the task inline when already on the main looper, otherwise queues it on the shared
     * handler.
     */
    private static void runOnMainThread(Runnable run, Object token) {
        // Inline runs carry no token, so destroy cannot cancel them, and they execute ahead of
        // tasks already queued from other threads.
        if (sMainHandler.getLooper() == Looper.myLooper()) {
            run.run();
        } else {
            // postAtTime with the current uptime queues the task just as post would, but attaches
            // the token, which is what lets removeCallbacksAndMessages(this) find it later.
            sMainHandler.postAtTime(run, token, SystemClock.uptimeMillis());
        }
    }

    /**
     * The argument list is serialized as a JSON array string; the bridge reports back with an
     * error, a message and a JSON string of results.
     */
    private void callAPI(String api, List<Object> paramsList, TUIPipelineBridgeDefine.APICallRespondCallback callback) {
        mTUIRoomEngineJni.getPipelineBridge().callAPI(api, new JSONArray(paramsList).toString(), callback);
    }

    private void callExperimentalAPIResponse(TUIRoomDefine.ExperimentalAPIResponseCallback callback, TUICommonDefine.Error error, String message, String jsonData) {
        // With no callback the reply is dropped without being parsed.
        if (callback == null) {
            return;
        }
        // On success the reply is a JSON array whose first element is the string handed to the
        // callback.
        if (error == TUICommonDefine.Error.SUCCESS) {
            JSONArray jsonArray = ParamsParse.StringToJSONArray(jsonData);
            String result = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);
            callback.onResponse(result);
        } else {
            // On failure the callback still receives a string: a JSON object with keys code,
            // holding the error's numeric value, and message, which is empty when the message is
            // null.
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", error.getValue());
            result.put("message", message == null ? "" : message);
            callback.onResponse(new JSONObject(result).toString());
        }
    }

    private void searchUsersResponse(TUIRoomDefine.UserSearchCallback callback, TUICommonDefine.Error error, String message, String jsonData) {
        // As in the experimental response, a missing callback drops the reply unparsed.
        if (callback == null) {
            return;
        }
        // The reply is parsed before the error is checked; the parsed result is passed on only on
        // success, while onError gets just the error and message.
        JSONArray jsonArray = ParamsParse.StringToJSONArray(jsonData);
        JSONObject jsonObject = ParamsParse.getParamFromJSONArray(jsonArray, 0, JSONObject.class);
        TUIRoomDefine.UserSearchResult result = ParamsParse.getUserSearchResultFromJSONObject(jsonObject);
        if (error == TUICommonDefine.Error.SUCCESS) {
            callback.onSuccess(result);
        } else {
            callback.onError(error, message);
        }
    }
}
