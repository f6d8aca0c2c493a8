/*
 * Room event callbacks. Every hook has an empty body, so an app overrides only the events it
 * needs and registers the observer with TUIRoomEngine.addObserver.
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.List;
import java.util.Map;

/**
 * The class is abstract without any abstract method, so it cannot be instantiated directly;
 * callers subclass it, often anonymously, and override only the hooks they need.
 */
public abstract class TUIRoomObserver {
    public void onError(TUICommonDefine.Error errorCode, String message) {
    }

    /**
     * The reason is given as a TUIRoomDefine enum and the message as free text, so code reacting
     * to a kick should branch on reason rather than parse message.
     */
    public void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason, String message) {
    }

    public void onKickedOffLine(String message) {
    }

    public void onUserSigExpired() {
    }

    public void onRoomDismissed(String roomId, TUIRoomDefine.RoomDismissedReason reason) {
    }

    public void onRoomNameChanged(String roomId, String roomName) {
    }

    /**
     * Unlike most room hooks here, this one carries no roomId, only the changed key and its new
     * value.
     */
    public void onRoomMetadataChanged(String key, String value) {
    }

    public void onAllUserMicrophoneDisableChanged(String roomId, boolean isDisable) {
    }

    public void onAllUserCameraDisableChanged(String roomId, boolean isDisable) {
    }

    public void onScreenShareForAllUserDisableChanged(String roomId, boolean isDisable) {
    }

    public void onSendMessageForAllUserDisableChanged(String roomId, boolean isDisable) {
    }

    public void onRoomSeatModeChanged(String roomId, TUIRoomDefine.SeatMode seatMode) {
    }

    public void onRoomUserCountChanged(String roomId, int userCount) {
    }

    public void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
    }

    public void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
    }

    /**
     * modifyFlag is a list, so a single call can report several flags for the same user.
     */
    public void onUserInfoChanged(TUIRoomDefine.UserInfo userInfo, List<TUIRoomDefine.UserInfoModifyFlag> modifyFlag) {
    }

    /**
     * streamType tells which of a user's video streams changed, so one user can produce separate
     * calls for different stream types.
     */
    public void onUserVideoStateChanged(String userId, TUIRoomDefine.VideoStreamType streamType, boolean hasVideo,
                                        TUIRoomDefine.ChangeReason reason) {
    }

    public void onUserAudioStateChanged(String userId, boolean hasAudio, TUIRoomDefine.ChangeReason reason) {
    }

    /**
     * The whole map arrives in one call, keyed by user id as a String with an Integer per user,
     * rather than one call per user.
     */
    public void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {
    }

    public void onSendMessageForUserDisableChanged(String roomId, String userId, boolean isDisable) {
    }

    public void onUserNetworkQualityChanged(Map<String, TUICommonDefine.NetworkInfo> networkMap) {
    }

    /**
     * The reason here is a raw int, unlike the enum reasons taken by the other state hooks.
     */
    public void onUserScreenCaptureStopped(int reason) {
    }

    /**
     * These two onSeatListChanged overloads are separate methods, so overriding one does not
     * receive calls made to the other.
     */
    public void onSeatListChanged(List<TUIRoomDefine.SeatInfo> seatList, List<TUIRoomDefine.SeatInfo> seatedList,
                                  List<TUIRoomDefine.SeatInfo> leftList) {
    }

    /**
     * This overload adds the roomId and reports arrivals and departures as UserInfo lists beside
     * the full SeatFullInfo list.
     */
    public void onSeatListChanged(String roomId, List<TUIRoomDefine.SeatFullInfo> seatList,
                                  List<TUIRoomDefine.UserInfo> newlySeatedUsers,
                                  List<TUIRoomDefine.UserInfo> newlyLeftUsers) {
    }

    public void onRequestReceived(TUIRoomDefine.Request request) {
    }

    public void onRequestCancelled(TUIRoomDefine.Request request, TUIRoomDefine.UserInfo operateUser) {
    }

    public void onRequestProcessed(TUIRoomDefine.Request request, TUIRoomDefine.UserInfo operateUser) {
    }

    public void onKickedOffSeat(int seatIndex, TUIRoomDefine.UserInfo operateUser) {
    }

    public void onReceiveTextMessage(TUIRoomDefine.RoomTextMessage message) {
    }

    public void onReceiveCustomMessage(TUIRoomDefine.RoomCustomMessage message) {
    }

    public void on(String key, String jsonData) {
    }
}
