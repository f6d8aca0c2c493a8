// Stand-in for the media SDK's event listener: every callback has an empty default body.
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Only part of the SDK listener's callbacks are declared here, so events such as switching rooms
 * have no method to override.
 */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {}
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {}
    public void onEnterRoom(long result) {}
    public void onExitRoom(int reason) {}
    public void onSwitchRole(int errCode, String errMsg) {}
    public void onRemoteUserEnterRoom(String userId) {}
    public void onRemoteUserLeaveRoom(String userId, int reason) {}
    public void onUserVideoAvailable(String userId, boolean available) {}
    public void onUserSubStreamAvailable(String userId, boolean available) {}
    public void onUserAudioAvailable(String userId, boolean available) {}
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {}
    public void onSendFirstLocalVideoFrame(int streamType) {}
    public void onSendFirstLocalAudioFrame() {}
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {}
    public void onStatistics(TRTCStatistics statistics) {}
    public void onCameraDidReady() {}
    public void onMicDidReady() {}
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {}
    public void onScreenCaptureStarted() {}
    public void onScreenCapturePaused() {}
    public void onScreenCaptureResumed() {}
    public void onScreenCaptureStopped(int reason) {}
    public void onRecvSEIMsg(String userId, byte[] data) {}
    public void onConnectionLost() {}
    public void onConnectionRecovery() {}
    public void onUserVideoSizeChanged(String userId, int streamType, int newWidth, int newHeight) {}
    public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {}
}
