/*
 * Stand-in for the native side of TRTCMethodChannel (a Robolectric shadow): the native channel
 * object. create() builds it as the native engine does (a native object, then the Java channel
 * around its address); the engine's calls are then made with invokeMethod on that channel. The
 * nativeOn* forwards of the media SDK's events that the SDK stand-in raises (and of the events the
 * tests hand the channel's listener) are recorded on the native object, in order, as the event name
 * followed by its arguments.
 */
package com.tencent.cloud.tuikit.engine.trtc.adapter;

import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;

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
    protected static void nativeOnScreenCaptureStarted(long channel) {
        record(channel, "onScreenCaptureStarted");
    }

    @Implementation
    protected static void nativeOnScreenCaptureStopped(long channel, int reason) {
        record(channel, "onScreenCaptureStopped", reason);
    }
}
