/*
 * Exercises the call engine end to end under Robolectric, with several engines in one process,
 * each initialised as a different user, so a call placed on one engine reaches the observers of
 * the others. Events turns observer callbacks into short strings, and take() returns and clears
 * them, so each assertion sees only events since the previous take. Result does the same for
 * per-call callbacks, and run() builds one, runs an action with it and joins its lines. engine()
 * clears the singleton field by reflection before each createInstance, and the tests rely on
 * earlier handles still working after later ones are made.
 */
package com.tencent.cloud.tuikit.engine.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.cloud.tuikit.engine.call.TUICallDefine.CallObserverExtraInfo;
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.MediaType;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.VideoEncoderParams;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.VideoRenderParams;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.impl.call.ShadowTUICallEngineJni;
import com.tencent.cloud.tuikit.engine.impl.call.TUICallEngineImpl;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TUICallEngineTest {
    private static final int SDK_APP_ID = 1400000001;

    /** Writes down the call events an engine's observer gets, one short line each. */
    private static class Events extends TUICallObserver {
        /**
         * callId and info are overwritten by each received or begin event, so they hold the latest
         * call's values; tests read them to compare call ids across engines.
         */
        final List<String> lines = new ArrayList<>();
        String callId;
        CallObserverExtraInfo info;

        /**
         * Returns "" when nothing was recorded; clearing the list keeps events from one step out
         * of the next assertion.
         */
        String take() {
            String taken = String.join(",", lines);
            lines.clear();
            return taken;
        }

        @Override
        public void onError(int code, String message) {
            // Only the code is kept, so assertions read like "error -1002" whatever the message
            // text is.
            lines.add("error " + code);
        }

        @Override
        public void onCallReceived(String callId, String callerId, List<String> calleeIdList, MediaType mediaType,
                                   CallObserverExtraInfo info) {
            this.callId = callId;
            this.info = info;
            // callerId is joined directly to List.toString, so alice calling bob gives "received
            // alice[bob] Audio Called", with the role last.
            lines.add("received " + callerId + calleeIdList + " " + mediaType + " " + info.role);
        }

        @Override
        public void onCallBegin(String callId, MediaType mediaType, CallObserverExtraInfo info) {
            this.callId = callId;
            this.info = info;
            lines.add("begin " + mediaType + " " + info.role);
        }

        @Override
        public void onCallEnd(String callId, MediaType mediaType, TUICallDefine.CallEndReason reason, String userId,
                              long totalTime, CallObserverExtraInfo info) {
            // totalTime is left out so call duration never affects an assertion.
            lines.add("end " + reason + " " + userId);
        }

        @Override
        public void onCallNotConnected(String callId, MediaType mediaType, TUICallDefine.CallEndReason reason,
                                       String userId, CallObserverExtraInfo info) {
            lines.add("notConnected " + reason + " " + userId);
        }

        @Override
        public void onCallMediaTypeChanged(MediaType oldCallMediaType, MediaType newCallMediaType) {
            lines.add("mediaType " + oldCallMediaType + ">" + newCallMediaType);
        }

        @Override
        public void onUserReject(String userId) {
            lines.add("reject " + userId);
        }

        @Override
        public void onUserLineBusy(String userId) {
            lines.add("lineBusy " + userId);
        }

        @Override
        public void onUserInviting(String userId) {
            lines.add("inviting " + userId);
        }

        @Override
        public void onUserJoin(String userId) {
            lines.add("join " + userId);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
            lines.add("video " + userId + " " + isVideoAvailable);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean isAudioAvailable) {
            lines.add("audio " + userId + " " + isAudioAvailable);
        }
    }

    /** Records what a Callback, ValueCallback or PlayCallback was told. */
    private static class Result implements TUICommonDefine.Callback, TUICommonDefine.ValueCallback<List<String>>,
            TUICommonDefine.PlayCallback {
        /**
         * Result implements three callback interfaces; the two onError overloads differ by arity,
         * and the PlayCallback one adds the userId, giving lines like "error bob -2200".
         */
        final List<String> lines = new ArrayList<>();

        @Override
        public void onSuccess() {
            lines.add("success");
        }

        @Override
        public void onSuccess(List<String> value) {
            // A list result prints through List.toString, for example "success [dave]".
            lines.add("success " + value);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            lines.add("error " + errorCode);
        }

        @Override
        public void onPlaying(String userId) {
            lines.add("playing " + userId);
        }

        @Override
        public void onLoading(String userId) {
            lines.add("loading " + userId);
        }

        @Override
        public void onError(String userId, int errorCode, String errorMsg) {
            lines.add("error " + userId + " " + errorCode);
        }
    }

    @Before
    public void setUp() {
        NativeEngineState.reset();
    }

    /**
     * Lines are read as soon as accept returns, so this only sees callbacks the engine makes
     * synchronously; a later callback would leave the result "".
     */
    private static String run(Consumer<Result> action) {
        Result result = new Result();
        action.accept(result);
        return String.join(",", result.lines);
    }

    /** A further call engine in this process (the engine is a singleton), initialised as userId. */
    private static TUICallEngine engine(String userId, Events events) throws ReflectiveOperationException {
        // Setting the static sInstance to null makes the next createInstance build a new engine
        // instead of returning the existing one.
        Field instance = TUICallEngineImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TUICallEngine engine = TUICallEngine.createInstance(RuntimeEnvironment.getApplication());
        engine.addObserver(events);
        // init must report success synchronously, since run() reads the result straight away.
        assertEquals("success", run(r -> engine.init(SDK_APP_ID, userId, "sig-" + userId, r)));
        return engine;
    }

    /** alice calls bob, who accepts. */
    private static void talk(TUICallEngine alice, Events aliceEvents, TUICallEngine bob, Events bobEvents,
                             MediaType mediaType) {
        // The callbacks are null, and both take() calls discard the invite and begin events, so
        // the caller starts from a connected call with empty event lists.
        alice.call("bob", mediaType, null, null);
        bob.accept(null);
        aliceEvents.take();
        bobEvents.take();
    }

    @Test
    public void initAndObservers() throws Exception {
        // bob is made with createInstance directly, so this test does not go through the
        // reflective reset for him.
        TUICallEngine bob = TUICallEngine.createInstance(RuntimeEnvironment.getApplication());
        // An empty userId is rejected with -1001 before any valid init.
        assertEquals("error -1001", run(r -> bob.init(SDK_APP_ID, "", "sig", r)));
        Events bobEvents = new Events();
        bob.addObserver(bobEvents);
        // bob's observer is added twice, yet the call below produces only one "received" line, and
        // one removeObserver is enough to stop all delivery.
        bob.addObserver(bobEvents);
        assertEquals("success", run(r -> bob.init(SDK_APP_ID, "bob", "sig-bob", r)));

        TUICallEngine alice = engine("alice", new Events());
        alice.call("bob", MediaType.Audio, null, null);
        assertEquals("received alice[bob] Audio Called", bobEvents.take());
        bob.removeObserver(bobEvents);
        alice.hangup(null);
        assertEquals("", bobEvents.take());
    }

    @Test
    public void oneToOneCall() throws Exception {
        Events aliceEvents = new Events();
        Events bobEvents = new Events();
        TUICallEngine alice = engine("alice", aliceEvents);
        TUICallEngine bob = engine("bob", bobEvents);

        // The caller's own observer also gets "inviting bob" for the callee it invited.
        assertEquals("success", run(r -> alice.call("bob", MediaType.Video, null, r)));
        assertEquals("inviting bob", aliceEvents.take());
        assertEquals("received alice[bob] Video Called", bobEvents.take());
        assertEquals("success", run(bob::accept));
        // On accept, the caller sees the callee join before its own begin event, and the roles
        // differ: Caller for alice, Called for bob.
        assertEquals("join bob,begin Video Caller", aliceEvents.take());
        assertEquals("begin Video Called", bobEvents.take());
        assertEquals(aliceEvents.callId, bobEvents.callId);
        assertEquals("success", run(bob::hangup));
        // Both sides get the same end line, naming bob as the user who hung up.
        assertEquals("end Hangup bob", aliceEvents.take());
        assertEquals("end Hangup bob", bobEvents.take());

        alice.call("bob", MediaType.Audio, null, null);
        aliceEvents.take();
        bobEvents.take();
        assertEquals("success", run(bob::reject));
        // On reject, the caller gets the reject and then notConnected with reason Reject, while
        // the rejecting callee gets nothing.
        assertEquals("reject bob,notConnected Reject bob", aliceEvents.take());
        assertEquals("", bobEvents.take());
    }

    @Test
    public void groupCallInviteAndJoin() throws Exception {
        Events aliceEvents = new Events();
        Events bobEvents = new Events();
        Events carolEvents = new Events();
        Events daveEvents = new Events();
        Events erinEvents = new Events();
        Events frankEvents = new Events();
        TUICallEngine alice = engine("alice", aliceEvents);
        TUICallEngine bob = engine("bob", bobEvents);
        engine("carol", carolEvents);
        engine("dave", daveEvents);
        TUICallEngine erin = engine("erin", erinEvents);
        TUICallEngine frank = engine("frank", frankEvents);

        TUICommonDefine.RoomId roomId = new TUICommonDefine.RoomId();
        roomId.strRoomId = "room-7";
        assertEquals("success", run(r -> alice.groupCall(roomId, "group-1", Arrays.asList("bob", "carol"),
                MediaType.Audio, null, r)));
        assertEquals("received alice[bob, carol] Audio Called", bobEvents.take());
        assertEquals("received alice[bob, carol] Audio Called", carolEvents.take());
        // The chat group id and room id passed to groupCall reach each callee through the extra
        // info.
        assertEquals("group-1", bobEvents.info.chatGroupId);
        assertEquals("room-7", bobEvents.info.roomId.strRoomId);
        bob.accept(null);
        aliceEvents.take();
        bobEvents.take();

        // bob is already in the call, so only dave is reported back as invited; both in-call
        // members see "inviting dave".
        assertEquals("success [dave]", run(r -> alice.inviteUser(Arrays.asList("dave", "bob"), null, r)));
        assertEquals("inviting dave", aliceEvents.take());
        assertEquals("inviting dave", bobEvents.take());
        // dave's callee list includes everyone invited so far, including carol, who never
        // accepted.
        assertEquals("received alice[bob, carol, dave] Audio Called", daveEvents.take());

        // frank was never invited but joins by the call id, and the existing members see him join.
        assertEquals("success", run(r -> frank.join(aliceEvents.callId, r)));
        assertEquals("join frank", aliceEvents.take());
        assertEquals("join frank", bobEvents.take());
        assertEquals("begin Audio Called", frankEvents.take());

        // erin joins through the room and group ids rather than a call id, and ends up in the same
        // call as alice.
        assertEquals("success", run(r -> erin.joinInGroupCall(roomId, "group-1", MediaType.Audio, r)));
        assertEquals("join erin", bobEvents.take());
        assertEquals("begin Audio Called", erinEvents.take());
        assertEquals(aliceEvents.callId, erinEvents.callId);
        // carol and dave never accepted, so they get none of the later join events.
        assertEquals("", carolEvents.take() + daveEvents.take());
    }

    @Test
    public void roomIdReadBackIsTheKeyItWasSentAsAndOtherRoomsDiffer() throws Exception {
        Events bobEvents = new Events();
        TUICallEngine alice = engine("alice", new Events());
        engine("bob", bobEvents);
        TUICommonDefine.RoomId roomId = new TUICommonDefine.RoomId();
        roomId.strRoomId = "room-7";
        TUICommonDefine.RoomId otherRoom = new TUICommonDefine.RoomId();
        otherRoom.strRoomId = "room-8";
        alice.call(roomId, "bob", MediaType.Audio, null, null);
        // The room id read back is equal to, and hashes the same as, the one sent, so
        // HashSet.contains finds it; a different room id is not equal.
        assertTrue(new HashSet<>(List.of(roomId)).contains(bobEvents.info.roomId));
        assertFalse(otherRoom.equals(bobEvents.info.roomId));
    }

    @Test
    public void ignoreIncomingCall() throws Exception {
        Events aliceEvents = new Events();
        Events bobEvents = new Events();
        TUICallEngine alice = engine("alice", aliceEvents);
        TUICallEngine bob = engine("bob", bobEvents);
        alice.call("bob", MediaType.Audio, null, null);
        aliceEvents.take();
        bobEvents.take();

        assertEquals("success", run(bob::ignore));
        // Ignoring looks to the caller like a busy line: lineBusy then notConnected with reason
        // LineBusy, and nothing for the callee.
        assertEquals("lineBusy bob,notConnected LineBusy bob", aliceEvents.take());
        assertEquals("", bobEvents.take());
    }

    @Test
    public void switchMediaTypeReachesTheOtherParty() throws Exception {
        Events aliceEvents = new Events();
        Events bobEvents = new Events();
        TUICallEngine alice = engine("alice", aliceEvents);
        TUICallEngine bob = engine("bob", bobEvents);
        talk(alice, aliceEvents, bob, bobEvents, MediaType.Audio);

        alice.switchCallMediaType(MediaType.Video);
        // A media type switch started by alice is reported to both parties as the same Audio>Video
        // change.
        assertEquals("mediaType Audio>Video", bobEvents.take());
        assertEquals("mediaType Audio>Video", aliceEvents.take());
    }

    @Test
    public void mediaControls() throws Exception {
        Events aliceEvents = new Events();
        Events bobEvents = new Events();
        TUICallEngine alice = engine("alice", aliceEvents);
        TUICallEngine bob = engine("bob", bobEvents);
        talk(alice, aliceEvents, bob, bobEvents, MediaType.Video);
        TUIVideoView view = new TUIVideoView(RuntimeEnvironment.getApplication());

        assertEquals("success", run(r -> alice.openCamera(TUICommonDefine.Camera.Back, view, r)));
        // Opening the back camera leaves isFrontCamera false, and switchCamera(Front) flips it to
        // true.
        assertFalse(alice.getTRTCCloudInstance().getDeviceManager().isFrontCamera());
        alice.switchCamera(TUICommonDefine.Camera.Front);
        assertTrue(alice.getTRTCCloudInstance().getDeviceManager().isFrontCamera());
        assertEquals("playing alice", run(r -> bob.startRemoteView("alice", view, r)));
        alice.closeCamera();
        // While alice's camera is open the remote view reports playing; after closeCamera the same
        // request reports loading.
        assertEquals("loading alice", run(r -> bob.startRemoteView("alice", view, r)));
        bob.stopRemoteView("alice");
        assertEquals("success", run(alice::openMicrophone));
        alice.closeMicrophone();
        // bob sees each of alice's four camera and microphone toggles, in the order they were
        // made.
        assertEquals("video alice true,video alice false,audio alice true,audio alice false", bobEvents.take());

        alice.selectAudioPlaybackDevice(TUICommonDefine.AudioPlaybackDevice.Earpiece);
        VideoRenderParams renderParams = new VideoRenderParams();
        renderParams.fillMode = VideoRenderParams.FillMode.Fit;
        renderParams.rotation = VideoRenderParams.Rotation.Rotation_90;
        assertEquals("success", run(r -> alice.setVideoRenderParams("bob", renderParams, r)));
        VideoEncoderParams encoderParams = new VideoEncoderParams();
        encoderParams.resolution = VideoEncoderParams.Resolution.Resolution_1280_720;
        encoderParams.resolutionMode = VideoEncoderParams.ResolutionMode.Portrait;
        assertEquals("success", run(r -> alice.setVideoEncoderParams(encoderParams, r)));
        assertEquals("success", run(r -> alice.setBeautyLevel(0.6f, r)));
        assertEquals("success", run(r -> alice.setBlurBackground(2, r)));
        assertEquals("success", run(r -> alice.setVirtualBackground("background.png", r)));
        // None of these render, encoder or beauty setters produce observer events on alice's side.
        assertEquals("", aliceEvents.take());
    }

    @Test
    public void profileAndMultiDevice() throws Exception {
        Events phoneEvents = new Events();
        Events padEvents = new Events();
        Events laptopEvents = new Events();
        TUICallEngine alice = engine("alice", new Events());
        assertEquals("success", run(r -> alice.setSelfInfo("Alice", "alice.png", r)));
        TUICallEngine phone = engine("bob", phoneEvents);
        // With multi-device enabled, a second engine logged in as bob also receives the call, so
        // the phone and the pad both get the invite.
        assertEquals("success", run(r -> phone.enableMultiDeviceAbility(true, r)));
        engine("bob", padEvents);

        alice.call("bob", MediaType.Video, null, null);
        assertEquals("received alice[bob] Video Called", phoneEvents.take());
        assertEquals("received alice[bob] Video Called", padEvents.take());

        TUICallEngine laptop = engine("bob", laptopEvents);
        // An engine logged in after the call was placed gets nothing until queryOfflineCall
        // delivers the pending invite.
        assertEquals("", laptopEvents.take());
        laptop.queryOfflineCall();
        assertEquals("received alice[bob] Video Called", laptopEvents.take());
    }

    @Test
    public void callRecords() throws Exception {
        Events aliceEvents = new Events();
        Events bobEvents = new Events();
        TUICallEngine alice = engine("alice", aliceEvents);
        TUICallEngine bob = engine("bob", bobEvents);
        alice.call("bob", MediaType.Audio, null, null);
        String first = bobEvents.callId;
        bob.reject(null);
        talk(alice, aliceEvents, bob, bobEvents, MediaType.Video);
        String second = bobEvents.callId;
        bob.hangup(null);

        TUICallDefine.RecentCallsFilter filter = new TUICallDefine.RecentCallsFilter();
        // Recent calls come back newest first, so the second call is listed before the first.
        assertEquals("success [" + second + ", " + first + "]", run(r -> alice.queryRecentCalls(filter, r)));
        // Only ids that match a record are reported as deleted, so "other" is dropped from the
        // result.
        assertEquals("success [" + first + "]", run(r -> alice.deleteRecordCalls(Arrays.asList(first, "other"), r)));
        assertEquals("success [" + second + "]", run(r -> alice.queryRecentCalls(filter, r)));
        // Deleting from alice's records leaves bob's records unchanged.
        assertEquals("success [" + second + ", " + first + "]", run(r -> bob.queryRecentCalls(filter, r)));
    }

    @Test
    public void pushWakeUpIsReported() throws Exception {
        engine("alice", new Events());
        Intent intent = new Intent("com.tencent.TIMPush.BROADCAST_IM_LOGIN_AFTER_APP_WAKEUP");
        intent.putExtra("ext", "{\"call_id\":\"call-9\"}");
        // sendBroadcastSync delivers before returning, so the pipeline can be checked right after.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(intent);

        NativeEngineState.Pipeline pipeline = NativeEngineState.pipelines(NativeEngineState.PIPELINE_CALL).get(0);
        // The call id from the intent's ext JSON is copied into the params of the reported event
        // on the first call pipeline.
        assertEquals(Collections.singletonList(
                "{\"api\":\"reportEventToChatKibana\",\"params\":{\"eventId\":171012,\"callId\":\"call-9\"}}"),
                pipeline.extra.get(ShadowTUICallEngineJni.EXPERIMENTAL_API));
    }

    @Test
    public void errorsReachOnError() {
        TUICallEngine alice = TUICallEngine.createInstance(RuntimeEnvironment.getApplication());
        Events events = new Events();
        alice.addObserver(events);
        // Before init, call fails with -1002, and the same code reaches the observer's onError.
        assertEquals("error -1002", run(r -> alice.call("bob", MediaType.Audio, null, r)));
        assertEquals("error -1002", events.take());

        alice.init(SDK_APP_ID, "alice", "sig-alice", null);
        // After init, with no call placed, inviteUser gets -1 and startRemoteView gets a
        // PlayCallback error of -2200 for bob.
        assertEquals("error -1", run(r -> alice.inviteUser(Collections.singletonList("bob"), null, r)));
        assertEquals("error bob -2200", run(r -> alice.startRemoteView("bob", null, r)));
        alice.switchCallMediaType(MediaType.Video);
        // These callback errors, together with the failed media switch, also reach onError in the
        // order they happened.
        assertEquals("error -1,error -2200,error -1", events.take());
    }
}
