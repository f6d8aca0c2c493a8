/*
 * Tests the adapter through which native code drives a TRTCCloud using numeric method ids and JSON
 * text. A Robolectric shadow, ShadowTRTCMethodChannel, wraps each channel together with a list of
 * the events sent back to native code. Every test logs in first so the channel can obtain the app
 * Context, then creates the main channel. The cloud behind a channel is fetched reflectively
 * through getTRTCCloud, and the calls it received are read from its mCalls field as {name,
 * arguments} pairs. This lets the assertions compare the exact arguments each JSON payload became.
 * The tests cover argument mapping, view lookup, device settings, event forwarding, input that
 * reaches nothing, and a second independent channel.
 */
package com.tencent.cloud.tuikit.engine.trtc.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;
import com.tencent.cloud.tuikit.engine.trtc.adapter.ShadowTRTCMethodChannel.NativeChannel;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TRTCMethodChannelTest {
    // Method ids of the contract with the native side (TRTCMethodChannel.METHOD_ID_*).
    private static final int ENTER_ROOM = 100;
    private static final int START_LOCAL_AUDIO = 105;
    private static final int MUTE_LOCAL_AUDIO = 108;
    private static final int SET_VIDEO_ENCODER_PARAM = 109;
    private static final int SET_AUDIO_QUALITY = 110;
    private static final int START_REMOTE_VIEW = 116;
    private static final int STOP_REMOTE_VIEW = 117;
    private static final int ENABLE_AUDIO_VOLUME_EVALUATION = 119;
    private static final int CALL_EXPERIMENTAL_API = 123;
    private static final int START_LOCAL_PREVIEW = 127;
    private static final int ADD_CALLBACK = 130;
    private static final int REMOVE_CALLBACK = 131;
    /**
     * Ids from 200 up are shown below to act on the device manager and the camera state rather
     * than on the cloud's room calls.
     */
    private static final int IS_FRONT_CAMERA = 200;
    private static final int SWITCH_CAMERA = 201;
    private static final int IS_AUTO_FOCUS_ENABLED = 202;
    private static final int ENABLE_CAMERA_AUTO_FOCUS = 203;
    private static final int ENABLE_CAMERA_TORCH = 204;
    private static final int SET_AUDIO_ROUTE = 205;

    /**
     * The payloads use single-quoted JSON, which the tests show the channel accepts. Only
     * strRoomId is given, which is why the numeric roomId is expected to stay 0 after entry.
     */
    private static final String ENTER = "{'trtcScene':1,'trtcParams':{'sdkAppId':1400000001,'userId':'alice',"
            + "'userSig':'sig-alice','strRoomId':'room-1','role':20,'streamId':'s-1'}}";

    private NativeChannel main;

    @Before
    public void setUp() {
        NativeEngineState.reset();
        // The app hands the engine its Context at login; the channel takes it from there.
        TUIRoomEngine.login(RuntimeEnvironment.getApplication(), 1400000001, "alice", "sig-alice",
                new TUIRoomDefine.ActionCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(TUICommonDefine.Error error, String message) {
                    }
                });
        // create(true) builds the primary channel. The secondary-channel test passes false and
        // gets a separate cloud.
        main = ShadowTRTCMethodChannel.create(true);
    }

    /** The cloud a channel drives, asked for as the native side does. */
    private static TRTCCloud sdk(NativeChannel nativeChannel) {
        // The channel is asked again on every call, so each sdk(main) returns whatever cloud the
        // channel holds at that moment.
        return ReflectionHelpers.callInstanceMethod(nativeChannel.channel, "getTRTCCloud");
    }

    /** The calls the cloud got, in order, each as {name, arguments} (the stand-in records them). */
    private static List<Object[]> callsOf(TRTCCloud cloud) {
        // ReflectionHelpers throws if the cloud class in use has no mCalls field, so every helper
        // below depends on it.
        return ReflectionHelpers.getField(cloud, "mCalls");
    }

    private static List<String> calls(TRTCCloud cloud) {
        List<String> names = new ArrayList<>();
        for (Object[] call : callsOf(cloud)) {
            names.add((String) call[0]);
        }
        return names;
    }

    /** The arguments of the cloud's latest call of that name, or null when there was none. */
    private static Object[] lastCall(TRTCCloud cloud, String name) {
        Object[] last = null;
        for (Object[] call : callsOf(cloud)) {
            // Later matches overwrite earlier ones, so with two startRemoteView calls the second
            // one's arguments win. call[1] is already the argument array.
            if (call[0].equals(name)) {
                last = (Object[]) call[1];
            }
        }
        return last;
    }

    @Test
    public void enterRoomCarriesTheJsonValues() {
        main.channel.invokeMethod(ADD_CALLBACK, "");
        main.channel.invokeMethod(ENTER_ROOM, ENTER);

        Object[] call = lastCall(sdk(main), "enterRoom");
        TRTCCloudDef.TRTCParams params = (TRTCCloudDef.TRTCParams) call[0];
        // The second enterRoom argument is the scene, copied from trtcScene.
        assertEquals(1, call[1]);
        // roomId is 0 because the JSON supplies only strRoomId, and businessInfo stays null
        // because no JSON field feeds it.
        assertEquals(asList(1400000001, "alice", "sig-alice", "room-1", 20, 0, "s-1", null),
                asList(params.sdkAppId, params.userId, params.userSig, params.strRoomId, params.role,
                        params.roomId, params.streamId, params.businessInfo));
        // onEnterRoom reaches the native side only because ADD_CALLBACK ran first. Its payload
        // arrives as the long 0L, not an int.
        assertEquals(asList(asList("onEnterRoom", 0L)), main.events);
    }

    @Test
    public void previewAndRemoteViewsUseTheRegisteredViews() {
        TXCloudVideoView local = new TXCloudVideoView(RuntimeEnvironment.getApplication());
        TXCloudVideoView remote = new TXCloudVideoView(RuntimeEnvironment.getApplication());
        main.channel.addViewForKey("local", local);
        main.channel.addViewForKey("remote", remote);

        main.channel.invokeMethod(START_LOCAL_PREVIEW, "{'cameraId':0,'viewId':'local'}");
        // cameraId 0 becomes false as startLocalPreview's boolean argument. The view is found
        // through the key "local" registered above, and the channel then reports camera id 0.
        assertArrayEquals(new Object[] {false, local}, lastCall(sdk(main), "startLocalPreview"));
        assertEquals(0, main.channel.invokeGetCameraId());

        main.channel.invokeMethod(START_REMOTE_VIEW, "{'userId':'bob','streamType':2,'viewId':'remote'}");
        // streamType 2 and the user id pass through unchanged. The view object is the one
        // registered under "remote".
        assertArrayEquals(new Object[] {"bob", 2, remote}, lastCall(sdk(main), "startRemoteView"));
        main.channel.invokeMethod(STOP_REMOTE_VIEW, "{'userId':'bob','streamType':2}");
        assertArrayEquals(new Object[] {"bob", 2}, lastCall(sdk(main), "stopRemoteView"));

        main.channel.removeViewForKey("remote");
        main.channel.invokeMethod(START_REMOTE_VIEW, "{'userId':'carol','streamType':0,'viewId':'remote'}");
        // After the key is removed, startRemoteView is still called, with a null view, rather than
        // being skipped.
        assertArrayEquals(new Object[] {"carol", 0, null}, lastCall(sdk(main), "startRemoteView"));
    }

    @Test
    public void audioAndEncoderSettingsCarryTheJsonValues() {
        main.channel.invokeMethod(START_LOCAL_AUDIO, "{'quality':2}");
        main.channel.invokeMethod(MUTE_LOCAL_AUDIO, "{'mute':true}");
        main.channel.invokeMethod(ENABLE_AUDIO_VOLUME_EVALUATION, "{'interval':0}");
        main.channel.invokeMethod(SET_VIDEO_ENCODER_PARAM,
                "{'videoResolution':108,'videoFps':15,'videoBitrate':900,'minVideoBitrate':300}");

        TRTCCloud sdk = sdk(main);
        assertArrayEquals(new Object[] {2}, lastCall(sdk, "startLocalAudio"));
        assertArrayEquals(new Object[] {true}, lastCall(sdk, "muteLocalAudio"));
        // The channel passes false as a second argument that the JSON never mentions.
        assertArrayEquals(new Object[] {0, false}, lastCall(sdk, "enableAudioVolumeEvaluation"));
        TRTCCloudDef.TRTCVideoEncParam enc = (TRTCCloudDef.TRTCVideoEncParam) lastCall(sdk, "setVideoEncoderParam")[0];
        // The two fields absent from the JSON default to 0 and false. By contrast, the
        // single-field payload in unknownIdsAndIncompleteJsonReachNothing reaches nothing, so the
        // four given fields are the ones that matter.
        assertEquals(asList(108, 15, 900, 300, 0, false), asList(enc.videoResolution, enc.videoFps,
                enc.videoBitrate, enc.minVideoBitrate, enc.videoResolutionMode, enc.enableAdjustRes));
    }

    @Test
    public void deviceCallsReachTheDeviceManager() {
        main.channel.invokeMethod(SWITCH_CAMERA, "{'frontCamera':false}");
        main.channel.invokeMethod(ENABLE_CAMERA_AUTO_FOCUS, "{'enable':false}");
        main.channel.invokeMethod(ENABLE_CAMERA_TORCH, "{'enable':true}");
        main.channel.invokeMethod(SET_AUDIO_ROUTE, "{'route':1}");

        // After switching to the back camera, the front-camera query answers false while the
        // camera id still reads 0.
        assertFalse(main.channel.invokeMethodWithBoolReturn(IS_FRONT_CAMERA));
        assertEquals(0, main.channel.invokeGetCameraId());
        assertFalse(main.channel.invokeMethodWithBoolReturn(IS_AUTO_FOCUS_ENABLED));
        TXDeviceManager devices = sdk(main).getDeviceManager();
        // Torch and route are checked on the device manager's recorded fields. Route 1 arrives as
        // TXAudioRouteEarpiece.
        assertTrue(ReflectionHelpers.<Boolean>getField(devices, "mTorch"));
        assertEquals(TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece,
                ReflectionHelpers.getField(devices, "mAudioRoute"));
    }

    @Test
    public void sdkEventsReachTheNativeSideWhileRegistered() throws Exception {
        main.channel.invokeMethod(ADD_CALLBACK, "");
        TRTCStatistics statistics = new TRTCStatistics();
        statistics.rtt = 42;
        TRTCStatistics.TRTCRemoteStatistics remote = new TRTCStatistics.TRTCRemoteStatistics();
        remote.userId = "bob";
        remote.frameRate = 15;
        statistics.remoteArray.add(remote);

        // The SDK hands its events to the listener the channel added to it, until it is removed.
        List<TRTCCloudListener> listeners = ReflectionHelpers.getField(sdk(main), "mListeners");
        // The test plays the part of the SDK by calling the registered listener directly, so no
        // real network event is needed.
        TRTCCloudListener listener = listeners.get(0);
        listener.onRemoteUserEnterRoom("bob");
        listener.onStatistics(statistics);
        main.channel.invokeMethod(REMOVE_CALLBACK, "");
        // If the listener were still forwarding after REMOVE_CALLBACK, any event switchRole
        // triggered would appear as a third entry, which the size check of 2 rejects.
        sdk(main).switchRole(20);

        assertEquals(2, main.events.size());
        assertEquals(asList("onRemoteUserEnterRoom", "bob"), main.events.get(0));
        assertEquals("onStatistics", main.events.get(1).get(0));
        // Statistics cross to the native side as one JSON string, including the nested remoteArray
        // with each remote user's fields.
        JSONObject json = new JSONObject((String) main.events.get(1).get(1));
        assertEquals(42, json.getInt("rtt"));
        JSONObject remoteJson = json.getJSONArray("remoteArray").getJSONObject(0);
        assertEquals("bob", remoteJson.getString("userId"));
        assertEquals(15, remoteJson.getInt("frameRate"));
    }

    @Test
    public void unknownIdsAndIncompleteJsonReachNothing() {
        // An unknown id answers the empty string on the text path and false on the boolean path.
        assertEquals("", main.channel.invokeMethod(999, "{}"));
        // SET_AUDIO_QUALITY is a listed id, yet here it answers empty and calls nothing on the
        // cloud.
        assertEquals("", main.channel.invokeMethod(SET_AUDIO_QUALITY, "{'quality':2}"));
        assertFalse(main.channel.invokeMethodWithBoolReturn(999));
        // Dropping only userSig keeps enterRoom from reaching the cloud at all.
        assertEquals("", main.channel.invokeMethod(ENTER_ROOM, ENTER.replace("'userSig':'sig-alice',", "")));
        main.channel.invokeMethod(SET_VIDEO_ENCODER_PARAM, "{'videoFps':15}");
        // The empty list proves that none of the five invocations above reached the cloud.
        assertEquals(Collections.emptyList(), calls(sdk(main)));

        // Only the experimental API answers with the SDK's text.
        assertEquals("{\"k\":1}", main.channel.invokeMethod(CALL_EXPERIMENTAL_API, "{'api':'x','params':{'k':1}}"));
    }

    @Test
    public void secondaryChannelDrivesItsOwnCloudUntilDestroyed() {
        NativeChannel sub = ShadowTRTCMethodChannel.create(false);
        sub.channel.invokeMethod(ADD_CALLBACK, "");
        sub.channel.invokeMethod(ENTER_ROOM, ENTER);
        TRTCCloud subCloud = sdk(sub);
        // Each channel owns its own cloud, so the sub channel's enterRoom is absent from the main
        // cloud's record.
        assertNotSame(sdk(main), subCloud);
        assertNull(lastCall(sdk(main), "enterRoom"));

        // Destroying leaves the room; the handle is gone first, so onExitRoom is not forwarded.
        sub.channel.destroyInstance();
        // destroyInstance itself makes the sub cloud call exitRoom; the test never asked for it.
        assertEquals(asList("enterRoom", "exitRoom"), calls(subCloud));
        assertEquals(asList(asList("onEnterRoom", 0L)), sub.events);
    }
}
