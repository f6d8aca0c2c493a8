/*
 * Call event callbacks. Every hook has an empty body, so an app overrides only the events it
 * needs and registers the observer with TUICallEngine.addObserver.
 */
package com.tencent.cloud.tuikit.engine.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.List;
import java.util.Map;

/**
 * Because this is an abstract class rather than an interface, an observer is a subclass of this
 * type and can extend nothing else.
 */
public abstract class TUICallObserver {
    public void onError(int code, String message) {
    }

    /**
     * The three onCallReceived overloads are separate methods with separate empty defaults;
     * overriding one does not catch events sent through the others.
     */
    public void onCallReceived(String callId, String callerId, List<String> calleeIdList,
                               TUICallDefine.MediaType mediaType, TUICallDefine.CallObserverExtraInfo info) {
    }

    public void onCallReceived(String callerId, List<String> calleeIdList, String groupId,
                               TUICallDefine.MediaType callMediaType, String userData) {
    }

    public void onCallReceived(String callerId, List<String> calleeIdList, String groupId,
                               TUICallDefine.MediaType callMediaType) {
    }

    public void onCallNotConnected(String callId, TUICallDefine.MediaType mediaType, TUICallDefine.CallEndReason reason,
                                   String userId, TUICallDefine.CallObserverExtraInfo info) {
    }

    public void onCallCancelled(String callerId) {
    }

    /**
     * onCallBegin and onCallEnd each come in two forms: one keyed by call ID with
     * CallObserverExtraInfo, the other by RoomId with the Role; the same overriding rule applies
     * to each pair.
     */
    public void onCallBegin(String callId, TUICallDefine.MediaType mediaType, TUICallDefine.CallObserverExtraInfo info) {
    }

    public void onCallBegin(TUICommonDefine.RoomId roomId, TUICallDefine.MediaType callMediaType,
                            TUICallDefine.Role callRole) {
    }

    /**
     * totalTime is a long; the CallEndReason and the extra info arrive with it in this form only.
     */
    public void onCallEnd(String callId, TUICallDefine.MediaType mediaType, TUICallDefine.CallEndReason reason,
                          String userId, long totalTime, TUICallDefine.CallObserverExtraInfo info) {
    }

    public void onCallEnd(TUICommonDefine.RoomId roomId, TUICallDefine.MediaType callMediaType,
                          TUICallDefine.Role callRole, long totalTime) {
    }

    /**
     * Receives both the old and the new media type, so an observer needs no stored copy to compare
     * against.
     */
    public void onCallMediaTypeChanged(TUICallDefine.MediaType oldCallMediaType, TUICallDefine.MediaType newCallMediaType) {
    }

    public void onUserReject(String userId) {
    }

    public void onUserNoResponse(String userId) {
    }

    public void onUserLineBusy(String userId) {
    }

    public void onUserInviting(String userId) {
    }

    public void onUserJoin(String userId) {
    }

    public void onUserLeave(String userId) {
    }

    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
    }

    public void onUserAudioAvailable(String userId, boolean isAudioAvailable) {
    }

    /**
     * Volumes arrive as one map per event rather than one call per user.
     */
    public void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {
    }

    public void onUserNetworkQualityChanged(List<TUICommonDefine.NetworkQualityInfo> networkQualityList) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }

    /**
     * A generic hook that carries an event key and its payload as a JSON string.
     */
    public void on(String key, String jsonData) {
    }
}
