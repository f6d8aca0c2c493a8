/*
 * Stand-in for the native side of TRTCMethodChannel (a Robolectric shadow): the native channel
 * object. create() builds it as the native engine does (a native object, then the Java channel
 * around its address); the engine's calls are then made with invokeMethod on that channel. The
 * nativeOn* forwards of the media SDK's events are recorded on the native object, in order, as the
 * event name followed by its arguments.
 */
package com.tencent.cloud.tuikit.engine.trtc.adapter;

import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TRTCMethodChannel.class, isInAndroidSdk = false)
public class ShadowTRTCMethodChannel {
    /** The native channel object: the Java channel it drives and the events it was handed. */
    public static final class NativeChannel {
        public TRTCMethodChannel channel;
        public final List<List<Object>> events = new ArrayList<>();
    }

    public static NativeChannel create(boolean isMainTRTC) {
        NativeChannel nativeChannel = new NativeChannel();
        nativeChannel.channel = new TRTCMethodChannel(NativeEngineState.addressOf(nativeChannel), isMainTRTC);
        return nativeChannel;
    }

    private static void record(long channel, Object... event) {
        ((NativeChannel) NativeEngineState.objectAt(channel)).events.add(Arrays.asList(event));
    }

    @Implementation
    protected static void nativeOnError(long channel, int errorCode, String errorMsg) {
        record(channel, "onError", errorCode, errorMsg);
    }

    @Implementation
    protected static void nativeOnWarning(long channel, int errorCode, String errorMsg) {
        record(channel, "onWarning", errorCode, errorMsg);
    }

    @Implementation
    protected static void nativeOnEnterRoom(long channel, long result) {
        record(channel, "onEnterRoom", result);
    }

    @Implementation
    protected static void nativeOnExitRoom(long channel, int reason) {
        record(channel, "onExitRoom", reason);
    }

    @Implementation
    protected static void nativeOnSwitchRole(long channel, int errorCode, String errorMsg) {
        record(channel, "onSwitchRole", errorCode, errorMsg);
    }

    @Implementation
    protected static void nativeOnRemoteUserEnterRoom(long channel, String userId) {
        record(channel, "onRemoteUserEnterRoom", userId);
    }

    @Implementation
    protected static void nativeOnRemoteUserLeaveRoom(long channel, String userId, int reason) {
        record(channel, "onRemoteUserLeaveRoom", userId, reason);
    }

    @Implementation
    protected static void nativeOnUserVideoAvailable(long channel, String userId, boolean available) {
        record(channel, "onUserVideoAvailable", userId, available);
    }

    @Implementation
    protected static void nativeOnUserSubStreamAvailable(long channel, String userId, boolean available) {
        record(channel, "onUserSubStreamAvailable", userId, available);
    }

    @Implementation
    protected static void nativeOnUserAudioAvailable(long channel, String userId, boolean available) {
        record(channel, "onUserAudioAvailable", userId, available);
    }

    @Implementation
    protected static void nativeOnFirstVideoFrame(long channel, String userId, int streamType, int width,
            int height) {
        record(channel, "onFirstVideoFrame", userId, streamType, width, height);
    }

    @Implementation
    protected static void nativeOnSendFirstLocalVideoFrame(long channel, int streamType) {
        record(channel, "onSendFirstLocalVideoFrame", streamType);
    }

    @Implementation
    protected static void nativeOnSendFirstLocalAudioFrame(long channel) {
        record(channel, "onSendFirstLocalAudioFrame");
    }

    @Implementation
    protected static void nativeOnNetworkQuality(long channel, int quality,
            ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        record(channel, "onNetworkQuality", quality, arrayList);
    }

    @Implementation
    protected static void nativeOnStatistics(long channel, String statisticJson) {
        record(channel, "onStatistics", statisticJson);
    }

    @Implementation
    protected static void nativeOnCameraDidReady(long channel) {
        record(channel, "onCameraDidReady");
    }

    @Implementation
    protected static void nativeOnMicDidReady(long channel) {
        record(channel, "onMicDidReady");
    }

    @Implementation
    protected static void nativeOnUserVoiceVolume(long channel,
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes, int totalVolume) {
        record(channel, "onUserVoiceVolume", volumes, totalVolume);
    }

    @Implementation
    protected static void nativeOnScreenCaptureStarted(long channel) {
        record(channel, "onScreenCaptureStarted");
    }

    @Implementation
    protected static void nativeOnScreenCapturePaused(long channel, int reason) {
        record(channel, "onScreenCapturePaused", reason);
    }

    @Implementation
    protected static void nativeOnScreenCaptureResumed(long channel, int reason) {
        record(channel, "onScreenCaptureResumed", reason);
    }

    @Implementation
    protected static void nativeOnScreenCaptureStopped(long channel, int reason) {
        record(channel, "onScreenCaptureStopped", reason);
    }

    @Implementation
    protected static void nativeOnRecvSEIMsg(long channel, String userId, byte[] data) {
        record(channel, "onRecvSEIMsg", userId, data);
    }

    @Implementation
    protected static void nativeOnConnectionLost(long channel) {
        record(channel, "onConnectionLost");
    }

    @Implementation
    protected static void nativeOnConnectionRecovery(long channel) {
        record(channel, "onConnectionRecovery");
    }

    @Implementation
    protected static void nativeOnUserVideoSizeChanged(long channel, String userId, int streamType,
            int newWidth, int newHeight) {
        record(channel, "onUserVideoSizeChanged", userId, streamType, newWidth, newHeight);
    }

    @Implementation
    protected static void nativeOnRemoteVideoStatusUpdated(long channel, String userId, int streamType,
            int status, int reason) {
        record(channel, "onRemoteVideoStatusUpdated", userId, streamType, status, reason);
    }

    @Implementation
    protected static void nativeOnReceiveTranscriberMessage(long channel, String roomId, String message) {
        record(channel, "onReceiveTranscriberMessage", roomId, message);
    }
}
