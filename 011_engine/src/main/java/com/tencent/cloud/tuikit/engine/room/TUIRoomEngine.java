/*
 * The room engine's public API. Apps reach it through the static entry points, which hand on to
 * the shared TUIRoomEngineImpl; every instance method is implemented there.
 */
package com.tencent.cloud.tuikit.engine.room;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager;
import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineImpl;
import com.tencent.trtc.TRTCCloud;

import java.util.HashMap;
import java.util.List;

/**
 * The class is abstract, so code obtains an engine through sharedInstance; it also inherits every
 * method of DeprecatedRoomEngineAPI.
 */
public abstract class TUIRoomEngine extends DeprecatedRoomEngineAPI {

    /**
     * Returns whatever TUIRoomEngineImpl.sharedInstance gives, typed as TUIRoomEngine so callers
     * reach only this API.
     */
    public static TUIRoomEngine sharedInstance() {
        return TUIRoomEngineImpl.sharedInstance();
    }

    /**
     * Delegates straight to TUIRoomEngineImpl; this class holds no state of its own.
     */
    public static void destroySharedInstance() {
        TUIRoomEngineImpl.destroySharedInstance();
    }

    /**
     * Static, like logout and the self-info calls, so it can run before an engine is obtained.
     * Among these account calls, only this one takes a Context.
     */
    public static void login(Context context, int sdkAppId, String userId, String userSig,
                             TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngineImpl.login(context, sdkAppId, userId, userSig, callback);
    }

    public static void logout(TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngineImpl.logout(callback);
    }

    /**
     * The two setSelfInfo overloads take either a name and avatar as strings or a whole
     * LoginUserInfo, and both forward unchanged.
     */
    public static void setSelfInfo(String userName, String avatarUrl, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngineImpl.setSelfInfo(userName, avatarUrl, callback);
    }

    public static void setSelfInfo(TUIRoomDefine.LoginUserInfo userInfo, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngineImpl.setSelfInfo(userInfo, callback);
    }

    /**
     * Returns synchronously, unlike the setters, which report through an ActionCallback.
     */
    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        return TUIRoomEngineImpl.getSelfInfo();
    }

    /**
     * Overloads the instance callExperimentalAPI by its second parameter. With a literal null,
     * Java picks the callback version as more specific, so cast the argument to Object to reach
     * this one.
     */
    public static Object callExperimentalAPI(String jsonStr, Object param) {
        return TUIRoomEngineImpl.callExperimentalAPI(jsonStr, param);
    }

    /**
     * Returns an Object and also takes a callback; how the two results relate is decided in
     * TUIRoomEngineImpl.
     */
    public abstract Object callExperimentalAPI(String jsonStr, TUIRoomDefine.ExperimentalAPIResponseCallback callback);

    public abstract void addObserver(TUIRoomObserver observer);

    public abstract void removeObserver(TUIRoomObserver observer);

    public abstract void createRoom(TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback);

    public abstract void destroyRoom(TUIRoomDefine.ActionCallback callback);

    /**
     * The three enterRoom overloads widen step by step: id only, then a RoomType, then
     * EnterRoomOptions as well. All three report the room through GetRoomInfoCallback.
     */
    public abstract void enterRoom(String roomId, TUIRoomDefine.GetRoomInfoCallback callback);

    public abstract void enterRoom(String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback);

    public abstract void enterRoom(String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.EnterRoomOptions options, TUIRoomDefine.GetRoomInfoCallback callback);

    public abstract void exitRoom(boolean isSyncWaiting, TUIRoomDefine.ActionCallback callback);

    /**
     * This variant names no room; FetchRoomInfoTask carries the same engine and callback pair.
     */
    public abstract void fetchRoomInfo(TUIRoomDefine.GetRoomInfoCallback callback);

    public abstract void fetchRoomInfo(String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback);

    /**
     * Each ByAdmin setter takes one value and an ActionCallback; the Update…ByAdminTask classes
     * carry the same pairs.
     */
    public abstract void updateRoomNameByAdmin(String roomName, TUIRoomDefine.ActionCallback callback);

    public abstract void updateRoomSeatModeByAdmin(TUIRoomDefine.SeatMode seatMode, TUIRoomDefine.ActionCallback callback);

    public abstract void updateRoomPasswordByAdmin(String password, TUIRoomDefine.ActionCallback callback);

    /**
     * GetRoomMetadataTask stores a raw List by reference, so keys should not be changed while such
     * a task is pending.
     */
    public abstract void getRoomMetadata(List<String> keys, TUIRoomDefine.GetRoomMetadataCallback callback);

    /**
     * The HashMap is passed as is, and SetRoomMetadataByAdminTask holds it the same way.
     */
    public abstract void setRoomMetadataByAdmin(HashMap<String, String> metadata, TUIRoomDefine.ActionCallback callback);

    public abstract void setLocalVideoView(TUIVideoView videoView);

    public abstract void setLocalVideoMuteImage(Bitmap image);

    /**
     * OpenLocalCameraTask carries these three arguments in this order.
     */
    public abstract void openLocalCamera(boolean isFront, TUIRoomDefine.VideoQuality quality, TUIRoomDefine.ActionCallback callback);

    /**
     * SetRemoteVideoViewTask carries the user id, stream type and view in this order.
     */
    public abstract void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType, TUIVideoView videoView);

    public abstract void closeLocalCamera();

    /**
     * updateVideoQuality takes a preset VideoQuality, while updateVideoQualityEx takes explicit
     * encoder parameters for one stream type.
     */
    public abstract void updateVideoQuality(TUIRoomDefine.VideoQuality quality);

    /**
     * There is no callback, as in SetVideoResolutionModeTask, so the caller learns no outcome from
     * this call.
     */
    public abstract void setVideoResolutionMode(TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.ResolutionMode mode);

    public abstract void updateVideoQualityEx(TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.RoomVideoEncoderParams encoderParams);

    public abstract void enableGravitySensor(boolean enabled);

    public abstract void closeLocalMicrophone();

    public abstract void updateAudioQuality(TUIRoomDefine.AudioQuality quality);

    public abstract void startScreenSharing();

    public abstract void stopScreenSharing();

    public abstract void startPushLocalVideo();

    public abstract void stopPushLocalVideo();

    public abstract void openLocalMicrophone(TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback);

    /**
     * muteLocalAudio takes no callback, while unmuteLocalAudio reports through one.
     */
    public abstract void muteLocalAudio();

    public abstract void unmuteLocalAudio(TUIRoomDefine.ActionCallback callback);

    public abstract void enableSystemAudioSharing(boolean enable);

    public abstract void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.PlayCallback callback);

    public abstract void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType);

    public abstract void muteRemoteAudioStream(String userId, boolean mute);

    /**
     * Values are raw byte arrays keyed by string.
     */
    public abstract void setCustomInfoForUser(String userId, HashMap<String, byte[]> customContentMap, TUIRoomDefine.ActionCallback callback);

    /**
     * nextSequence is a long, and getUserListByTag takes the same long argument after the tag.
     */
    public abstract void getUserList(long nextSequence, TUIRoomDefine.GetUserListCallback callback);

    public abstract void getUserInfo(String userId, TUIRoomDefine.GetUserInfoCallback callback);

    public abstract void searchUsers(TUIRoomDefine.UserSearchParam userSearchParam, TUIRoomDefine.UserSearchCallback callback);

    public abstract void changeUserNameCard(String userId, String nameCard, TUIRoomDefine.ActionCallback callback);

    public abstract void changeUserRole(String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback);

    public abstract void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback);

    public abstract void addCategoryTagForUsers(int userTag, List<String> userList, TUIRoomDefine.ActionCallback callback);

    public abstract void removeCategoryTagForUsers(int userTag, List<String> userList, TUIRoomDefine.ActionCallback callback);

    public abstract void getUserListByTag(int tag, long nextSequence, TUIRoomDefine.GetUserListCallback callback);

    public abstract void disableDeviceForAllUserByAdmin(TUIRoomDefine.MediaDevice device, boolean isDisable, TUIRoomDefine.ActionCallback callback);

    /**
     * This method and applyToAdminToOpenLocalDevice both return a Request as well as reporting
     * through RequestCallback; cancelRequest takes a request id string.
     */
    public abstract TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, int timeout, TUIRoomDefine.RequestCallback callback);

    public abstract void closeRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback);

    public abstract TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice device, int timeout, TUIRoomDefine.RequestCallback callback);

    public abstract void getSeatList(TUIRoomDefine.GetSeatListCallback callback);

    public abstract void lockSeatByAdmin(int seatIndex, TUIRoomDefine.SeatLockParams lockParams, TUIRoomDefine.ActionCallback callback);

    public abstract void leaveSeat(TUIRoomDefine.ActionCallback callback);

    public abstract void moveToSeat(int seatIndex, TUIRoomDefine.ActionCallback callback);

    public abstract void getSeatApplicationList(TUIRoomDefine.RequestListCallback callback);

    public abstract void disableSendingMessageByAdmin(String userId, boolean isDisable, TUIRoomDefine.ActionCallback callback);

    public abstract void disableSendingMessageForAllUser(boolean isDisable, TUIRoomDefine.ActionCallback callback);

    public abstract void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback);

    /**
     * Hands out a TRTCCloud, so callers can use it outside this API.
     */
    public abstract TRTCCloud getTRTCCloud();

    public abstract void setBeautyLevel(int beautyStyle, float beautyLevel);

    public abstract void setWhitenessLevel(float whiteness);

    /**
     * Returns Object, so callers cast according to the ExtensionType; the three getters below
     * return their managers already typed.
     */
    public abstract Object getExtension(TUICommonDefine.ExtensionType type);

    public abstract TUIRoomDeviceManager getMediaDeviceManager();

    public abstract TUILiveConnectionManager getLiveConnectionManager();

    public abstract TUILiveBattleManager getLiveBattleManager();
}
