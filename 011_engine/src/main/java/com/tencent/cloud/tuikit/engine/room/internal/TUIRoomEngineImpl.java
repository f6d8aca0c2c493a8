/*
 * Wraps a native-backed room engine bridge (TUIRoomEngineJni) behind the public TUIRoomEngine API
 * for Android. Most room, media, user, seat and messaging calls are handed to runOnMainThread, so
 * the bridge sees them on the main looper in posting order. Calls that return a Request or a
 * manager object go straight to the bridge on the caller's thread. One process-wide engine lives
 * behind a class lock, and callExperimentalAPI can build extra sub-room engines that the caller
 * owns. Observers are added both to the bridge and to a per-engine TUIRoomObserverProxy, which the
 * constructor has already attached to the pipeline bridge. Login and self-info calls are static
 * and go to static bridge methods, so they are not tied to any engine.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager;
import com.tencent.cloud.tuikit.engine.extension.internal.TUIConferenceInvitationManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUIConferenceListManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUILiveListManagerImpl;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.base.util.LiteavLog;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns exactly one bridge, one observer proxy and one main-thread Handler, all
 * created in the constructor. The shared instance passes true to the bridge and sub rooms pass
 * false. Instances are created only inside this class.
 */
public class TUIRoomEngineImpl extends TUIRoomEngine {
    private static final String TAG = "TUIRoomEngineImpl";

    /**
     * Read and written only inside blocks synchronized on TUIRoomEngineImpl.class, in
     * sharedInstance and destroySharedInstance.
     */
    private static TUIRoomEngineImpl     sInstance                 = null;
    /**
     * These three extension managers are built lazily by the static getters below and are shared
     * by the shared instance and every sub room. No engine's destroy clears them, so they persist
     * once built.
     */
    private static TUIConferenceListManager sConferenceListManager      = null;
    private static TUILiveListManager       sLiveListManager            = null;
    private static TUIConferenceInvitationManager sConferenceInvitationManager = null;

    /**
     * Holds the application context taken in login rather than the context that was passed in, so
     * a static reference does not keep an Activity alive.
     */
    private static Context               sAppContext;
    private final  TUIRoomEngineJni      mTUIRoomEngineJni;
    private final  TUIRoomObserverProxy  mObserverProxy;
    /**
     * Bound to the main looper at construction; runOnMainThread compares this looper with the
     * caller's to choose between running inline and posting.
     */
    private final Handler               mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The isGlobalRoom flag is passed to the bridge unchanged: sharedInstance passes true and
     * createSubRoom passes false.
     */
    private TUIRoomEngineImpl(boolean isGlobalRoom) {
        // Setup runs on the caller's thread, so mTUIRoomEngineJni and mObserverProxy are set as
        // soon as the engine is handed out, also for methods that call them directly, such as
        // getTRTCCloud or takeSeat, and for destroy on a worker thread.
        mTUIRoomEngineJni = new TUIRoomEngineJni(isGlobalRoom);
        mObserverProxy = new TUIRoomObserverProxy();
        // The proxy is registered on the pipeline bridge before any caller observer can be
        // added.
        mTUIRoomEngineJni.getPipelineBridge().addObserver(mObserverProxy);
    }

    /**
     * On the first call this builds the global engine. Every later call returns the same object
     * until destroySharedInstance clears it, and the next call after that builds a fresh engine.
     */
    public static TUIRoomEngineImpl sharedInstance() {
        synchronized (TUIRoomEngineImpl.class) {
            if (sInstance == null) {
                sInstance = new TUIRoomEngineImpl(true);
            }
            return sInstance;
        }
    }

    public static void destroySharedInstance() {
        synchronized (TUIRoomEngineImpl.class) {
            // With no shared instance there is nothing to destroy and none is built. After this
            // call sInstance is always null.
            if (sInstance != null) {
                // Runs while the class lock is held, so a concurrent sharedInstance call waits
                // until teardown has finished and then gets a new engine rather than the one being
                // destroyed.
                sInstance.destroy();
            }
            sInstance = null;
        }
    }

    /**
     * Removing pending callbacks drops any posted calls of this engine that have not run yet.
     */
    public void destroy() {
        if (mTUIRoomEngineJni != null) {
            // The bridge is torn down first; queued main-thread work and the proxy are cleared
            // afterwards.
            mTUIRoomEngineJni.destroy();
        }
        // A null token removes every queued Runnable and message on this Handler. Each engine has
        // its own Handler, so work queued for other engines, such as the shared instance or
        // another sub room, is left alone.
        mMainHandler.removeCallbacksAndMessages(null);
        // The proxy is released last, once no queued call of this engine can still reach it.
        mObserverProxy.destroy();
    }

    public static void login(Context context, int sdkAppId, String userId, String userSig,
                             TUIRoomDefine.ActionCallback callback) {
        // The context must be non-null, since getApplicationContext is called on it before
        // anything else. The cached context is what the static bridge login receives.
        sAppContext = context.getApplicationContext();
        // Login is static and process-wide, not per engine. Success or failure is reported only
        // through the callback by the bridge.
        TUIRoomEngineJni.login(sAppContext, sdkAppId, userId, userSig, callback);
    }

    public static void logout(TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngineJni.logout(callback);
    }

    public static void setSelfInfo(String userName, String avatarUrl,
                                   TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngineJni.setSelfInfo(userName, avatarUrl, callback);
    }

    /**
     * This overload takes a whole LoginUserInfo and goes to the bridge's setLoginInfo, not to
     * setSelfInfo.
     */
    public static void setSelfInfo(TUIRoomDefine.LoginUserInfo userInfo,
                                   TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngineJni.setLoginInfo(userInfo, callback);
    }

    /**
     * Read synchronously from the static bridge on the caller's thread.
     */
    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        return TUIRoomEngineJni.getSelfInfo();
    }

    /**
     * The JSON string is parsed and its "api" field is read. For example, {"api":"createSubRoom"}
     * returns a new engine, and {"api":"destroySubRoom"} returns a Boolean; neither is sent to the
     * bridge. Any other api value, and any string that fails to parse or has no "api" key, is sent
     * to the bridge, and null is returned. A parse failure is also logged.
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
            // A missing "api" key also lands here, because JSONObject.getString throws for absent
            // keys; the string is still passed to the bridge below.
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
        // Only the JSON text reaches the bridge; the param object is not passed on for forwarded
        // APIs.
        TUIRoomEngineJni.callExperimentalAPI(jsonStr);
        return null;
    }

    /**
     * The sub-room engine is not stored in any static field. The caller must keep it and later
     * hand it to destroySubRoom, or call its destroy, to release its bridge.
     */
    private static TUIRoomEngine createSubRoom() {
        return new TUIRoomEngineImpl(false);
    }

    /**
     * Returns false and does nothing for null or any object that is not a TUIRoomEngineImpl. The
     * result is boxed to a Boolean by callExperimentalAPI's Object return type.
     */
    private static boolean destroySubRoom(Object roomEngine) {
        if (roomEngine instanceof TUIRoomEngineImpl) {
            ((TUIRoomEngineImpl) roomEngine).destroy();
            return true;
        }
        return false;
    }

    @Override
    public void addObserver(TUIRoomObserver observer) {
        // The bridge and the proxy are both updated inside one runnable, so their observer sets
        // change together on the main thread. removeObserver mirrors this.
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
        // This overload fills in the CONFERENCE room type and a default EnterRoomOptions; the
        // two-argument-with-type overload fills in only the options.
        runOnMainThread(() -> mTUIRoomEngineJni.enterRoom(roomId, TUIRoomDefine.RoomType.CONFERENCE,
                new TUIRoomDefine.EnterRoomOptions(), callback));
    }

    @Override
    public void enterRoom(String roomId, TUIRoomDefine.RoomType roomType,
                          TUIRoomDefine.GetRoomInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.enterRoom(roomId, roomType, new TUIRoomDefine.EnterRoomOptions(), callback));
    }

    @Override
    public void enterRoom(String roomId, TUIRoomDefine.RoomType roomType,
            TUIRoomDefine.EnterRoomOptions options,
            TUIRoomDefine.GetRoomInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.enterRoom(roomId, roomType, options, callback));
    }

    @Override
    public void exitRoom(boolean syncWaiting, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.exitRoom(syncWaiting, callback));
    }

    @Override
    public void fetchRoomInfo(TUIRoomDefine.GetRoomInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.fetchRoomInfo(callback));
    }

    @Override
    public void fetchRoomInfo(String roomId, TUIRoomDefine.RoomType roomType,
                              TUIRoomDefine.GetRoomInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.fetchRoomInfo(roomId, roomType, callback));
    }

    @Override
    public void updateRoomNameByAdmin(String name, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateRoomNameByAdmin(name, callback));
    }

    @Override
    public void updateRoomSeatModeByAdmin(TUIRoomDefine.SeatMode seatMode,
                                          TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateRoomSeatModeByAdmin(seatMode, callback));
    }

    @Override
    public void updateRoomPasswordByAdmin(String password, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateRoomPasswordByAdmin(password, callback));
    }

    @Override
    public void getRoomMetadata(List<String> keys,
                                TUIRoomDefine.GetRoomMetadataCallback callback) {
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

    @Override
    public void openLocalCamera(boolean isFront, TUIRoomDefine.VideoQuality quality,
                                TUIRoomDefine.ActionCallback actionCallback) {
        // The boolean is turned into an int before it crosses into the bridge: 1 for the front
        // camera, 0 for the back.
        runOnMainThread(() -> mTUIRoomEngineJni.openLocalCamera(isFront ? 1 : 0, quality,
                actionCallback));
    }

    @Override
    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType,
                                   TUIVideoView videoView) {
        runOnMainThread(() -> mTUIRoomEngineJni.setRemoteVideoView(userId, streamType, videoView));
    }

    @Override
    public void closeLocalCamera() {
        // The method reference captures the bridge at call time; the call itself runs inline or
        // later, as runOnMainThread decides.
        runOnMainThread(mTUIRoomEngineJni::closeLocalCamera);
    }

    @Override
    public void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateVideoQuality(quality));
    }

    @Override
    public void setVideoResolutionMode(
            TUIRoomDefine.VideoStreamType streamType,
            TUIRoomDefine.ResolutionMode resolutionMode) {
        runOnMainThread(() -> mTUIRoomEngineJni.setVideoResolutionMode(streamType, resolutionMode));
    }

    @Override
    public void updateVideoQualityEx(TUIRoomDefine.VideoStreamType streamType,
                                     TUIRoomDefine.RoomVideoEncoderParams params) {
        runOnMainThread(() -> mTUIRoomEngineJni.updateVideoQualityEx(streamType, params));
    }

    @Override
    public void enableGravitySensor(boolean enable) {
        runOnMainThread(() -> mTUIRoomEngineJni.enableGravitySensor(enable));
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
    public void openLocalMicrophone(TUIRoomDefine.AudioQuality quality,
                                    TUIRoomDefine.ActionCallback actionCallback) {
        runOnMainThread(() -> mTUIRoomEngineJni.openLocalMicrophone(quality, actionCallback));
    }

    @Override
    public void startPushLocalAudio() {
        runOnMainThread(mTUIRoomEngineJni::startPushLocalAudio);
    }

    @Override
    public void stopPushLocalAudio() {
        runOnMainThread(mTUIRoomEngineJni::stopPushLocalAudio);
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
    public void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType,
                                     TUIRoomDefine.PlayCallback callback) {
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
    public void setCustomInfoForUser(String userId, HashMap<String, byte[]> customInfos,
                                     TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.setCustomInfoForUser(userId, customInfos, callback));
    }

    /**
     * The cursor is passed through as given; paging values are interpreted by the bridge and
     * reported through the callback.
     */
    @Override
    public void getUserList(long cursor, TUIRoomDefine.GetUserListCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getUserList(cursor, callback));
    }

    @Override
    public void getUserInfo(String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getUserInfo(userId, callback));
    }

    @Override
    public void changeUserNameCard(String userId, String nameCard,
                                   TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.changeUserNameCard(userId, nameCard, callback));
    }

    @Override
    public void changeUserRole(String userId, TUIRoomDefine.Role role,
                               TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.changeUserRole(userId, role, callback));
    }

    @Override
    public void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.kickRemoteUserOutOfRoom(userId, callback));
    }

    @Override
    public void addCategoryTagForUsers(int tagCategory, List<String> userList,
                                                   TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.addCategoryTagForUsers(tagCategory, userList, callback));
    }

    @Override
    public void removeCategoryTagForUsers(int tagCategory, List<String> userList,
                                                      TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.removeCategoryTagForUsers(tagCategory, userList, callback));
    }

    @Override
    public void getUserListByTag(int tagCategory, long cursor,
                                             TUIRoomDefine.GetUserListCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getUserListByTag(tagCategory, cursor, callback));
    }

    @Override
    public void disableDeviceForAllUserByAdmin(
            TUIRoomDefine.MediaDevice device,
            boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        // The bridge takes isDisable before device, the reverse of this method's parameter order.
        runOnMainThread(() -> mTUIRoomEngineJni.disableDeviceForAllUserByAdmin(isDisable, device, callback));
    }

    @Override
    public TUIRoomDefine.Request openRemoteDeviceByAdmin(
            String userId,
            TUIRoomDefine.MediaDevice device, int timeout,
            TUIRoomDefine.RequestCallback requestCallback) {
        // This runs synchronously on the caller's thread, not through runOnMainThread, because the
        // bridge must hand back the Request object at once. takeSeat and takeUserOnSeatByAdmin do
        // the same.
        return mTUIRoomEngineJni.openRemoteDeviceByAdmin(userId, device, timeout, requestCallback);
    }

    @Override
    public void closeRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device,
            TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.closeRemoteDeviceByAdmin(userId, device, callback));
    }

    @Override
    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(
            TUIRoomDefine.MediaDevice device, int timeout,
            TUIRoomDefine.RequestCallback requestCallback) {
        // This also runs on the caller's thread so the Request can be returned directly; later
        // results arrive through requestCallback.
        return mTUIRoomEngineJni.applyToAdminToOpenLocalDevice(device, timeout, requestCallback);
    }

    @Override
    public void setMaxSeatCount(int maxSeatCount, TUIRoomDefine.ActionCallback actionCallback) {
        runOnMainThread(() -> mTUIRoomEngineJni.setMaxSeatCount(maxSeatCount, actionCallback));
    }

    @Override
    public void getSeatList(TUIRoomDefine.GetSeatListCallback actionCallback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getSeatList(actionCallback));
    }

    @Override
    public void lockSeatByAdmin(int seatIndex, TUIRoomDefine.SeatLockParams lockParams,
                                TUIRoomDefine.ActionCallback actionCallback) {
        runOnMainThread(() -> mTUIRoomEngineJni.lockSeatByAdmin(seatIndex, lockParams, actionCallback));
    }

    @Override
    public TUIRoomDefine.Request takeSeat(int seatIndex, int timeout,
                                          TUIRoomDefine.RequestCallback requestCallback) {
        return mTUIRoomEngineJni.takeSeat(seatIndex, timeout, requestCallback);
    }

    @Override
    public void leaveSeat(TUIRoomDefine.ActionCallback actionCallback) {
        runOnMainThread(() -> mTUIRoomEngineJni.leaveSeat(actionCallback));
    }

    @Override
    public void moveToSeat(int targetSeatIndex, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.moveToSeat(targetSeatIndex, callback));
    }

    @Override
    public TUIRoomDefine.Request takeUserOnSeatByAdmin(int seatIndex, String userId,
                                                       int timeout,
                                                       TUIRoomDefine.RequestCallback requestCallback) {
        return mTUIRoomEngineJni.takeUserOnSeatByAdmin(seatIndex, userId, timeout, requestCallback);
    }

    @Override
    public void kickUserOffSeatByAdmin(int seatIndex, String userId,
            TUIRoomDefine.ActionCallback actionCallback) {
        runOnMainThread(() -> mTUIRoomEngineJni.kickUserOffSeatByAdmin(seatIndex, userId, actionCallback));
    }

    @Override
    public void getSeatApplicationList(TUIRoomDefine.RequestListCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.getSeatApplicationList(callback));
    }

    @Override
    public void disableSendingMessageByAdmin(String userId, boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        // The bridge takes isDisable before userId, the reverse of this method's parameter order.
        runOnMainThread(() -> mTUIRoomEngineJni.disableSendingMessageByAdmin(isDisable, userId, callback));
    }

    @Override
    public void disableSendingMessageForAllUser(boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.disableSendingMessageForAllUser(isDisable, callback));
    }

    @Override
    public void cancelRequest(String requestId,
                              TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.cancelRequest(requestId, callback));
    }

    @Override
    public void responseRemoteRequest(String requestId, boolean agree,
                                      TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mTUIRoomEngineJni.responseRemoteRequest(requestId, agree, callback));
    }

    @Override
    public TRTCCloud getTRTCCloud() {
        // This getter runs on the caller's thread. The device, beauty and audio-effect getters
        // below all derive from this TRTCCloud.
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

    @Override
    public int switchCamera(boolean isFrontCamera) {
        // The call goes through this engine's device manager from the bridge, and 0 is returned
        // whatever the outcome.
        getMediaDeviceManager().switchCamera(isFrontCamera);
        return 0;
    }

    @Override
    public void setBeautyLevel(int beautyStyle, float beautyLevel) {
        // The style is set before the level, so the level applies to the chosen style.
        TXBeautyManager beautyManager = getTRTCCloud().getBeautyManager();
        beautyManager.setBeautyStyle(beautyStyle);
        beautyManager.setBeautyLevel(beautyLevel);
    }

    @Override
    public void setWhitenessLevel(float whitenessLevel) {
        getTRTCCloud().getBeautyManager().setWhitenessLevel(whitenessLevel);
    }

    @Override
    public Object getExtension(TUICommonDefine.ExtensionType type) {
        if (TUICommonDefine.ExtensionType.DEVICE_MANAGER.equals(type)) {
            return getMediaDeviceManager();
        }
        if (TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER.equals(type)) {
            return getLiveListManager();
        }
        if (TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER.equals(type)) {
            return getConferenceListManager();
        }
        if (TUICommonDefine.ExtensionType.CONFERENCE_INVITATION_MANAGER.equals(type)) {
            return getConferenceInvitationManager();
        }
        return null;
    }

    /**
     * Built on first request and then reused by every engine for the life of the process. The
     * conference list and invitation getters follow the same pattern.
     */
    private static TUILiveListManager getLiveListManager() {
        if (sLiveListManager == null) {
            sLiveListManager = new TUILiveListManagerImpl();
        }
        return sLiveListManager;
    }

    private static TUIConferenceListManager getConferenceListManager() {
        if (sConferenceListManager == null) {
            sConferenceListManager = new TUIConferenceListManagerImpl();
        }
        return sConferenceListManager;
    }

    private static TUIConferenceInvitationManager getConferenceInvitationManager() {
        if (sConferenceInvitationManager == null) {
            sConferenceInvitationManager = new TUIConferenceInvitationManagerImpl();
        }
        return sConferenceInvitationManager;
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

    /**
     * When called from the main looper, the runnable runs inline before this method returns, so
     * its effects are visible at once. From any other thread it is posted to the main queue and
     * runs later; posts from one thread keep their order. For example, createRoom on a worker
     * thread returns immediately, and the bridge call happens on the next main-loop turn. Posted
     * work that has not yet run is dropped if destroy clears the handler first.
     */
    private void runOnMainThread(Runnable runnable) {
        if (mMainHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
