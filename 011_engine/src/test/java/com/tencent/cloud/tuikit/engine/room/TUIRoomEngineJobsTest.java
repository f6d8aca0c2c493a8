/*
 * Drives the room engine's public API end to end under Robolectric and checks the results as exact
 * strings. Rec records each callback, and Events records each observer event, in order of arrival.
 * setUp resets NativeEngineState so no native state carries over between tests. Most tests start
 * with twoMembers, which puts the shared engine and a sub-room engine in one three-seat room.
 * Callbacks are read straight after each call, so the tests depend on delivery being synchronous,
 * except where the worker-thread test idles the main looper. Events.take drains its lines, so each
 * assertion sees only the events since the previous take.
 */
package com.tencent.cloud.tuikit.engine.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.impl.room.ShadowTUIRoomEngineJni;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.ChangeReason;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.KickedOutOfRoomReason;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.MediaDevice;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Request;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RoomDismissedReason;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.SeatFullInfo;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.SeatInfo;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.SeatMode;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.UserInfo;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType;
import com.tencent.trtc.TRTCCloud;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The room engine's jobs, each through TUIRoomEngine and the native stand-in; bob plays the second member. */
@RunWith(RobolectricTestRunner.class)
public class TUIRoomEngineJobsTest {
    /**
     * Room id used by every test; the dismissed and kickedOut lines print it as it stands.
     */
    private static final String ROOM = "room-1";
    /**
     * Quality passed to every openLocalCamera call.
     */
    private static final TUIRoomDefine.VideoQuality HD = TUIRoomDefine.VideoQuality.Q_720P;
    /**
     * Assigned only by twoMembers; tests that skip it leave both engines null.
     */
    private TUIRoomEngine alice;
    private TUIRoomEngine bob;
    /**
     * JUnit builds a new test instance per test, so both recorders start empty; twoMembers
     * registers them as observers.
     */
    private final Events aliceSaw = new Events();
    private final Events bobSaw = new Events();

    /** Records each callback as a line ("success", an error name, "accepted bob", ...) and the last result. */
    @SuppressWarnings("rawtypes")
    private static class Rec implements TUIRoomDefine.ActionCallback, TUIRoomDefine.GetRoomInfoCallback,
            TUIRoomDefine.GetRoomMetadataCallback, TUIRoomDefine.GetUserListCallback, TUIRoomDefine.GetUserInfoCallback,
            TUIRoomDefine.UserSearchCallback, TUIRoomDefine.GetSeatListCallback, TUIRoomDefine.RequestListCallback,
            TUIRoomDefine.RequestCallback, TUIRoomDefine.PlayCallback, TUIRoomDefine.ExperimentalAPIResponseCallback {
        /**
         * Arrival order is kept; because toString joins with commas, a result of exactly "success"
         * means one success callback and no error.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Overwritten by each typed onSuccess; stays null after the plain onSuccess or an error.
         */
        Object value;

        private void ok(Object result) {
            value = result;
            calls.add("success");
        }

        public void onSuccess() { calls.add("success"); }
        public void onSuccess(TUIRoomDefine.RoomInfo info) { ok(info); }
        public void onSuccess(HashMap<String, String> metadata) { ok(metadata); }
        public void onSuccess(TUIRoomDefine.UserListResult result) { ok(result); }
        public void onSuccess(UserInfo info) { ok(info); }
        public void onSuccess(TUIRoomDefine.UserSearchResult result) { ok(result); }
        /**
         * This raw overload serves both the seat list and the request list callbacks, which is why
         * the tests need unchecked casts.
         */
        public void onSuccess(List list) { ok(list); }
        /**
         * Experimental API replies arrive here as JSON text and are kept as value.
         */
        public void onResponse(String json) { ok(json); }
        /**
         * Only the enum name is kept, so tests compare against strings such as "FAILED"; the
         * message is dropped.
         */
        public void onError(TUICommonDefine.Error error, String message) { calls.add(error.name()); }
        /**
         * Request outcomes record the responder's id, e.g. "accepted bob" when bob answers an
         * invite, "rejected alice" when alice turns down bob's application.
         */
        public void onAccepted(String requestId, String userId) { calls.add("accepted " + userId); }
        public void onRejected(String requestId, String userId, String message) { calls.add("rejected " + userId); }
        public void onCancelled(String requestId, String userId) { calls.add("cancelled " + userId); }
        public void onTimeout(String requestId, String userId) { calls.add("timeout " + userId); }

        /**
         * Request-level errors go into the same line format as action errors.
         */
        public void onError(String requestId, String userId, TUICommonDefine.Error error, String text) {
            onError(error, text);
        }

        public void onPlaying(String userId) { calls.add("playing " + userId); }
        public void onLoading(String userId) { calls.add("loading " + userId); }
        public void onPlayError(String userId, TUICommonDefine.Error error, String text) { onError(error, text); }

        @Override
        public String toString() {
            return String.join(",", calls);
        }
    }

    /** Records the room events an observer gets, one line each. */
    private static class Events extends TUIRoomObserver {
        final List<String> lines = new ArrayList<>();

        /**
         * Returns a copy and then clears, so a second take without new events yields an empty
         * list.
         */
        List<String> take() {
            List<String> taken = new ArrayList<>(lines);
            lines.clear();
            return taken;
        }

        /**
         * Each word goes through String.valueOf, so enums print their names, lists print as
         * "[...]" and null prints "null"; e.g. ("count", 2) gives "count 2".
         */
        private void add(Object... words) {
            lines.add(Arrays.stream(words).map(String::valueOf).collect(Collectors.joining(" ")));
        }

        public void onRemoteUserEnterRoom(String roomId, UserInfo user) { add("enter", user.userId); }
        public void onRemoteUserLeaveRoom(String roomId, UserInfo user) { add("leave", user.userId); }
        public void onRoomUserCountChanged(String roomId, int count) { add("count", count); }
        public void onRoomDismissed(String roomId, RoomDismissedReason reason) { add("dismissed", roomId, reason); }
        public void onRoomNameChanged(String roomId, String name) { add("name", name); }
        public void onRoomSeatModeChanged(String roomId, SeatMode mode) { add("seatMode", mode); }
        public void onRoomMetadataChanged(String key, String value) { add("metadata", key + "=" + value); }

        public void onUserVideoStateChanged(String userId, VideoStreamType type, boolean has, ChangeReason reason) {
            add("video", userId, type, has, reason);
        }

        public void onUserAudioStateChanged(String userId, boolean has, ChangeReason reason) {
            add("audio", userId, has, reason);
        }

        public void onUserInfoChanged(UserInfo user, List<TUIRoomDefine.UserInfoModifyFlag> flags) {
            // An empty nameCard leaves a trailing space, as in "userInfo bob [USER_ROLE] MANAGER
            // ".
            add("userInfo", user.userId, flags, user.userRole, user.nameCard);
        }

        public void onKickedOutOfRoom(String roomId, KickedOutOfRoomReason reason, String message) {
            add("kickedOut", roomId, reason);
        }

        /**
         * Seated and left seats are printed with seats(), e.g. "seats +[2:bob] -[1:bob]" after a
         * move.
         */
        public void onSeatListChanged(List<SeatInfo> seats, List<SeatInfo> seated, List<SeatInfo> left) {
            add("seats", "+" + seats(seated), "-" + seats(left));
        }

        /**
         * The full-info overload prints only user ids; the tests expect it right after the seats
         * line for the same change.
         */
        public void onSeatListChanged(String roomId, List<SeatFullInfo> seats, List<UserInfo> seated,
                                      List<UserInfo> left) {
            add("seatsFull", "+" + ids(seated), "-" + ids(left));
        }

        public void onRequestReceived(Request request) { add("request", request.requestAction, request.userId); }

        public void onRequestCancelled(Request request, UserInfo by) {
            add("requestCancelled", request.requestAction, "by", by.userId);
        }

        public void onKickedOffSeat(int seatIndex, UserInfo by) { add("kickedOffSeat", seatIndex, "by", by.userId); }
        public void onAllUserCameraDisableChanged(String roomId, boolean off) { add("allCamera", off); }
        public void onAllUserMicrophoneDisableChanged(String roomId, boolean off) { add("allMicrophone", off); }
        public void onSendMessageForUserDisableChanged(String roomId, String userId, boolean off) {
            add("message", userId, off);
        }

        public void onSendMessageForAllUserDisableChanged(String roomId, boolean off) { add("messageAll", off); }
    }

    @Before
    public void setUp() {
        // Clears the native engine state so pipelines and room data from earlier tests are gone.
        NativeEngineState.reset();
    }

    /**
     * Fails if any error or a second callback was recorded during the action.
     */
    private static void ok(Consumer<Rec> action) {
        assertEquals("success", run(action).toString());
    }

    /**
     * Does not wait: the returned Rec holds only callbacks fired before the action returned.
     */
    private static Rec run(Consumer<Rec> action) {
        Rec rec = new Rec();
        action.accept(rec);
        return rec;
    }

    /** Seats as "index:userId", a locked seat marked with "!". */
    private static String seats(List<SeatInfo> seats) {
        // Empty seats print as "1:", locked ones add "!", so a locked empty seat 0 beside bob on
        // seat 2 reads "[0:!, 1:, 2:bob]".
        return seats.stream().map(s -> s.index + ":" + s.userId + (s.isLocked ? "!" : ""))
                .collect(Collectors.toList()).toString();
    }

    private static List<String> ids(List<UserInfo> users) {
        return users.stream().map(u -> u.userId).collect(Collectors.toList());
    }

    private static void login(String userId) {
        // The signature is derived from the id, e.g. "sig-bob"; a failed login stops the test
        // through ok.
        ok(r -> TUIRoomEngine.login(RuntimeEnvironment.getApplication(), 1400000001, userId, "sig-" + userId, r));
    }

    /** alice creates and enters ROOM (3 seats) with the shared engine, bob enters with a sub-room engine. */
    private void twoMembers(SeatMode seatMode) {
        // Login comes before sharedInstance, and the observer is added before create, so alice's
        // recorder sees every later room event.
        login("alice");
        alice = TUIRoomEngine.sharedInstance();
        alice.addObserver(aliceSaw);
        TUIRoomDefine.RoomInfo info = new TUIRoomDefine.RoomInfo();
        info.roomId = ROOM;
        info.name = "Weekly";
        info.isSeatEnabled = true;
        info.seatMode = seatMode;
        info.maxSeatCount = 3;
        ok(r -> alice.createRoom(info, r));
        ok(r -> alice.enterRoom(ROOM, r));
        // bob logs in before the sub-room engine is made; the entry alice then sees is named bob.
        login("bob");
        bob = (TUIRoomEngine) TUIRoomEngine.callExperimentalAPI("{\"api\":\"createSubRoom\"}");
        bob.addObserver(bobSaw);
        ok(r -> bob.enterRoom(ROOM, r));
        // Draining alice's lines here lets each test assert only on events it causes.
        assertEquals(List.of("enter bob", "count 2"), aliceSaw.take());
    }

    @Test
    public void selfProfileAndObservers() {
        login("alice");
        // The name-and-avatar overload; getSelfInfo then reports the logged-in id with both
        // values.
        ok(r -> TUIRoomEngine.setSelfInfo("Alice", "https://img/a.png", r));
        TUIRoomDefine.LoginUserInfo self = TUIRoomEngine.getSelfInfo();
        assertEquals(List.of("alice", "Alice", "https://img/a.png"),
                List.of(self.userId, self.userName, self.avatarUrl));
        // The LoginUserInfo overload also carries customInfo bytes, read back below as the same
        // text.
        TUIRoomDefine.LoginUserInfo info = new TUIRoomDefine.LoginUserInfo();
        info.userName = "Al";
        info.avatarUrl = "";
        info.customInfo = new HashMap<>(Map.of("team", "red".getBytes()));
        ok(r -> TUIRoomEngine.setSelfInfo(info, r));
        assertEquals("Al", TUIRoomEngine.getSelfInfo().userName);
        assertEquals("red", new String(TUIRoomEngine.getSelfInfo().customInfo.get("team")));

        // One observer hears both the engine's events and the pipeline's, until it is removed.
        twoMembers(SeatMode.FREE_TO_TAKE);
        // In FREE_TO_TAKE mode the seat is granted at once and the accepted callback names the
        // taker.
        assertEquals("accepted bob", run(r -> bob.takeSeat(1, 30, r)).toString());
        assertEquals(List.of("seats +[1:bob] -[]", "seatsFull +[bob] -[]"), aliceSaw.take());
        // After removal alice's recorder gets nothing, while bob's own recorder still gets all
        // four seat lines, his own changes included.
        alice.removeObserver(aliceSaw);
        ok(bob::leaveSeat);
        assertEquals(List.of(), aliceSaw.take());
        assertEquals(List.of("seats +[1:bob] -[]", "seatsFull +[bob] -[]", "seats +[] -[1:bob]",
                "seatsFull +[] -[bob]"), bobSaw.take());
    }

    @Test
    public void roomInfoAdminChangesMetadataAndDismiss() {
        twoMembers(SeatMode.FREE_TO_TAKE);
        // The one-argument fetch returns the current room; memberCount is 2 after twoMembers.
        TUIRoomDefine.RoomInfo info = (TUIRoomDefine.RoomInfo) run(alice::fetchRoomInfo).value;
        assertEquals(List.of("Weekly", 2), List.of(info.name, info.memberCount));

        ok(r -> alice.updateRoomNameByAdmin("Daily", r));
        ok(r -> alice.updateRoomSeatModeByAdmin(SeatMode.APPLY_TO_TAKE, r));
        ok(r -> alice.updateRoomPasswordByAdmin("1234", r));
        // The password change raises no room event; only the name and seat mode changes reach bob.
        assertEquals(List.of("name Daily", "seatMode APPLY_TO_TAKE"), bobSaw.take());
        // The fetch by id and type returns the password set by the admin.
        info = (TUIRoomDefine.RoomInfo) run(r -> bob.fetchRoomInfo(ROOM, TUIRoomDefine.RoomType.CONFERENCE, r)).value;
        assertEquals(List.of("Daily", SeatMode.APPLY_TO_TAKE, "1234"),
                List.of(info.name, info.seatMode, info.password));

        HashMap<String, String> metadata = new HashMap<>(Map.of("topic", "q3", "mood", "ok"));
        ok(r -> alice.setRoomMetadataByAdmin(metadata, r));
        // Compared as a set because the metadata map's iteration order is unspecified.
        assertEquals(Set.of("metadata topic=q3", "metadata mood=ok"), Set.copyOf(bobSaw.take()));
        // Only the requested keys come back.
        assertEquals(Map.of("topic", "q3"), run(r -> bob.getRoomMetadata(List.of("topic"), r)).value);

        ok(alice::destroyRoom);
        // Destroying by the owner dismisses bob with BY_OWNER; afterwards his engine counts as
        // outside any room.
        assertEquals(List.of("dismissed room-1 BY_OWNER"), bobSaw.take());
        assertEquals("OPERATION_INVALID_BEFORE_ENTER_ROOM", run(bob::fetchRoomInfo).toString());
    }

    @Test
    public void subRoomsAndJsonExperimentalApi() throws Exception {
        login("alice");
        TUIRoomEngine shared = TUIRoomEngine.sharedInstance();
        // Each createSubRoom call adds a pipeline next to the shared engine's, giving two.
        Object sub = TUIRoomEngine.callExperimentalAPI("{\"api\":\"createSubRoom\"}");
        assertNotSame(shared, sub);
        assertEquals(2, NativeEngineState.pipelines(NativeEngineState.PIPELINE_ROOM).size());
        // Given something that is not an engine, destroySubRoom returns false and removes nothing.
        assertEquals(false, TUIRoomEngine.callExperimentalAPI("{\"api\":\"destroySubRoom\"}", "not an engine"));
        assertEquals(true, TUIRoomEngine.callExperimentalAPI("{\"api\":\"destroySubRoom\"}", sub));
        assertEquals(1, NativeEngineState.pipelines(NativeEngineState.PIPELINE_ROOM).size());
        // Calls on a destroyed sub-room engine fail with FAILED.
        assertEquals("FAILED", run(((TUIRoomEngine) sub)::fetchRoomInfo).toString());

        String json = "{\"api\":\"setFramework\",\"params\":{\"framework\":5}}";
        // setFramework answers with its params object as JSON.
        assertEquals("{\"framework\":5}", run(r -> shared.callExperimentalAPI(json, r)).value);
        String answer = (String) run(r -> shared.callExperimentalAPI("not json", r)).value;
        // Text that is not JSON gets an error reply whose code is INVALID_PARAMETER's value.
        assertEquals(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), new JSONObject(answer).getInt("code"));
    }

    @Test
    public void localMediaObservedByTheOtherMember() {
        twoMembers(SeatMode.FREE_TO_TAKE);
        // Each step below yields exactly one event for bob, in call order; the list below pairs
        // them one to one.
        ok(r -> alice.openLocalCamera(true, HD, r));
        ok(r -> alice.openLocalMicrophone(TUIRoomDefine.AudioQuality.DEFAULT, r));
        // Muting reports audio false and unmuting reports true; the push calls report the camera
        // stream, and screen sharing reports SCREEN_STREAM.
        alice.muteLocalAudio();
        ok(alice::unmuteLocalAudio);
        alice.stopPushLocalVideo();
        alice.startPushLocalVideo();
        alice.startScreenSharing();
        alice.stopScreenSharing();
        alice.closeLocalCamera();
        alice.closeLocalMicrophone();
        assertEquals(List.of("video alice CAMERA_STREAM true BY_SELF", "audio alice true BY_SELF",
                "audio alice false BY_SELF", "audio alice true BY_SELF", "video alice CAMERA_STREAM false BY_SELF",
                "video alice CAMERA_STREAM true BY_SELF", "video alice SCREEN_STREAM true BY_SELF",
                "video alice SCREEN_STREAM false BY_SELF", "video alice CAMERA_STREAM false BY_SELF",
                "audio alice false BY_SELF"), bobSaw.take());
    }

    @Test
    public void remoteUsersPlayedAndMuted() {
        twoMembers(SeatMode.FREE_TO_TAKE);
        // A null callback is accepted here; only the camera's open state matters.
        alice.openLocalCamera(true, HD, null);
        VideoStreamType camera = VideoStreamType.CAMERA_STREAM;
        // Camera video is published, so play reports playing; the unshared screen stream only
        // reports loading.
        assertEquals("playing alice", run(r -> bob.startPlayRemoteVideo("alice", camera, r)).toString());
        assertEquals("loading alice",
                run(r -> bob.startPlayRemoteVideo("alice", VideoStreamType.SCREEN_STREAM, r)).toString());
        // An id not in the room gives USER_NOT_EXIST.
        assertEquals("USER_NOT_EXIST", run(r -> bob.startPlayRemoteVideo("carol", camera, r)).toString());
        bob.stopPlayRemoteVideo("alice", VideoStreamType.SCREEN_STREAM);
        bob.muteRemoteAudioStream("alice", true);
        // Index 1 is the sub-room engine's pipeline, created after the shared one in twoMembers.
        NativeEngineState.Pipeline bobEngine = NativeEngineState.pipelines(NativeEngineState.PIPELINE_ROOM).get(1);
        // After the screen stream stops, one playing entry for alice remains.
        assertEquals(Set.of("alice/0"), ShadowTUIRoomEngineJni.setOf(bobEngine, ShadowTUIRoomEngineJni.PLAYING));
        assertEquals(Set.of("alice"), ShadowTUIRoomEngineJni.setOf(bobEngine, ShadowTUIRoomEngineJni.MUTED_AUDIO));
        // Unmuting removes alice from the muted set.
        bob.muteRemoteAudioStream("alice", false);
        assertEquals(Set.of(), ShadowTUIRoomEngineJni.setOf(bobEngine, ShadowTUIRoomEngineJni.MUTED_AUDIO));
    }

    @Test
    public void membersListedSearchedChangedTaggedAndKicked() {
        twoMembers(SeatMode.FREE_TO_TAKE);
        // Cursor 0 lists both members in entry order.
        TUIRoomDefine.UserListResult list = (TUIRoomDefine.UserListResult) run(r -> alice.getUserList(0, r)).value;
        assertEquals(List.of("alice", "bob"), ids(list.userInfoList));
        TUIRoomDefine.UserSearchParam param = new TUIRoomDefine.UserSearchParam();
        // The keyword "bo" matches bob only; an empty cursor starts from the first result.
        param.keyword = "bo";
        param.cursor = "";
        assertEquals(List.of("bob"), ids(((TUIRoomDefine.UserSearchResult) run(r -> alice.searchUsers(param, r)).value)
                .userInfoList));

        // Each change yields one userInfo event with its flag; the role change comes first, so the
        // name card is still empty in its line.
        ok(r -> alice.changeUserRole("bob", TUIRoomDefine.Role.MANAGER, r));
        ok(r -> alice.changeUserNameCard("bob", "Bob QA", r));
        assertEquals(List.of("userInfo bob [USER_ROLE] MANAGER ", "userInfo bob [NAME_CARD] MANAGER Bob QA"),
                bobSaw.take());
        // Drains alice's copies of the same userInfo events.
        aliceSaw.take();
        HashMap<String, byte[]> custom = new HashMap<>(Map.of("badge", "vip".getBytes()));
        // Custom info set by the admin is read back through roomCustomInfo.
        ok(r -> alice.setCustomInfoForUser("bob", custom, r));
        UserInfo bobInfo = (UserInfo) run(r -> alice.getUserInfo("bob", r)).value;
        assertEquals(List.of(TUIRoomDefine.Role.MANAGER, "Bob QA", "vip"),
                List.of(bobInfo.userRole, bobInfo.nameCard, new String(bobInfo.roomCustomInfo.get("badge"))));

        // Tag 7 goes on both members and then off alice, so listing by tag 7 leaves bob.
        ok(r -> alice.addCategoryTagForUsers(7, List.of("alice", "bob"), r));
        ok(r -> alice.removeCategoryTagForUsers(7, List.of("alice"), r));
        list = (TUIRoomDefine.UserListResult) run(r -> alice.getUserListByTag(7, 0, r)).value;
        assertEquals(List.of("bob"), ids(list.userInfoList));

        // bob hears kickedOut with BY_ADMIN, and alice hears the leave and the count dropping to
        // 1.
        ok(r -> alice.kickRemoteUserOutOfRoom("bob", r));
        assertEquals(List.of("kickedOut room-1 BY_ADMIN"), bobSaw.take());
        assertEquals(List.of("leave bob", "count 1"), aliceSaw.take());
        assertEquals("USER_NOT_EXIST", run(r -> alice.getUserInfo("bob", r)).toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void seatsTakenMovedLockedAndManagedByAdmin() {
        twoMembers(SeatMode.FREE_TO_TAKE);
        // Free mode grants seat 1 at once; moving to seat 2 yields a single change with bob both
        // seated and left.
        assertEquals("accepted bob", run(r -> bob.takeSeat(1, 30, r)).toString());
        ok(r -> bob.moveToSeat(2, r));
        assertEquals(List.of("seats +[1:bob] -[]", "seatsFull +[bob] -[]", "seats +[2:bob] -[1:bob]",
                "seatsFull +[bob] -[bob]"), aliceSaw.take());
        TUIRoomDefine.SeatLockParams lock = new TUIRoomDefine.SeatLockParams();
        lock.lockSeat = true;
        // Locks empty seat 0; the seat list marks it with "!".
        ok(r -> alice.lockSeatByAdmin(0, lock, r));
        assertEquals("[0:!, 1:, 2:bob]", seats((List<SeatInfo>) run(alice::getSeatList).value));
        // A locked seat is refused even to the room owner.
        assertEquals("SEAT_LOCKED", run(r -> alice.takeSeat(0, 30, r)).toString());
        ok(bob::leaveSeat);

        // Drains the lines from bob leaving so the invite is checked alone.
        bobSaw.take();
        aliceSaw.take();
        Rec invite = new Rec();
        // The invite returns its Request at once; the invite Rec stays empty until bob answers.
        Request request = alice.takeUserOnSeatByAdmin(1, "bob", 30, invite);
        assertEquals(List.of("request REQUEST_REMOTE_USER_ON_SEAT alice"), bobSaw.take());
        ok(r -> bob.responseRemoteRequest(request.requestId, true, r));
        assertEquals("accepted bob", invite.toString());
        // Only after bob accepts does alice see him seated on seat 1.
        assertEquals(List.of("seats +[1:bob] -[]", "seatsFull +[bob] -[]"), aliceSaw.take());
        // Drains bob's copies of that seat change.
        bobSaw.take();

        ok(r -> alice.kickUserOffSeatByAdmin(1, "bob", r));
        // bob sees the seat change first, then kickedOffSeat naming the seat and the admin.
        assertEquals(List.of("seats +[] -[1:bob]", "seatsFull +[] -[bob]", "kickedOffSeat 1 by alice"),
                bobSaw.take());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void seatRequestsAcceptedRejectedAndCancelled() {
        twoMembers(SeatMode.APPLY_TO_TAKE);
        Rec first = new Rec();
        // In APPLY_TO_TAKE mode takeSeat only raises a request to alice; the Rec waits for her
        // answer.
        Request request = bob.takeSeat(1, 30, first);
        assertEquals(List.of("request REQUEST_TO_TAKE_SEAT bob"), aliceSaw.take());
        // The pending application list holds exactly this request.
        List<Request> applications = (List<Request>) run(alice::getSeatApplicationList).value;
        assertEquals(List.of(request.requestId),
                applications.stream().map(a -> a.requestId).collect(Collectors.toList()));
        ok(r -> alice.responseRemoteRequest(request.requestId, false, r));
        assertEquals("rejected alice", first.toString());

        Rec second = new Rec();
        // A new request, with its own id, is needed after the rejection.
        Request again = bob.takeSeat(1, 30, second);
        ok(r -> alice.responseRemoteRequest(again.requestId, true, r));
        assertEquals("accepted alice", second.toString());
        assertEquals("[0:, 1:bob, 2:]", seats((List<SeatInfo>) run(bob::getSeatList).value));

        ok(bob::leaveSeat);
        // Drains alice's lines from bob leaving.
        aliceSaw.take();
        Rec third = new Rec();
        Request cancelled = bob.takeSeat(2, 30, third);
        // Cancelling reports "cancelled bob" to the applicant, while alice sees the request and
        // then its cancellation by bob.
        ok(r -> bob.cancelRequest(cancelled.requestId, r));
        assertEquals("cancelled bob", third.toString());
        assertEquals(List.of("request REQUEST_TO_TAKE_SEAT bob", "requestCancelled REQUEST_TO_TAKE_SEAT by bob"),
                aliceSaw.take());
        // A cancelled request's id is no longer accepted.
        assertEquals("REQUEST_ID_INVALID",
                run(r -> alice.responseRemoteRequest(cancelled.requestId, true, r)).toString());
    }

    @Test
    public void adminDeviceAndChatControlSeenByTheMember() {
        twoMembers(SeatMode.FREE_TO_TAKE);
        ok(r -> alice.disableDeviceForAllUserByAdmin(MediaDevice.CAMERA, true, r));
        ok(r -> alice.disableDeviceForAllUserByAdmin(MediaDevice.MICROPHONE, true, r));
        // Each device ban reaches bob as its own event.
        assertEquals(List.of("allCamera true", "allMicrophone true"), bobSaw.take());

        Rec open = new Rec();
        // Opening a member's device sends bob a request; the Rec is told only when he accepts.
        Request request = alice.openRemoteDeviceByAdmin("bob", MediaDevice.CAMERA, 30, open);
        assertEquals(List.of("request REQUEST_TO_OPEN_REMOTE_CAMERA alice"), bobSaw.take());
        ok(r -> bob.responseRemoteRequest(request.requestId, true, r));
        assertEquals("accepted bob", open.toString());
        // bob then opens the camera himself, so it reads BY_SELF, while the admin's close reads
        // BY_ADMIN.
        bob.openLocalCamera(true, HD, null);
        ok(r -> alice.closeRemoteDeviceByAdmin("bob", MediaDevice.CAMERA, r));
        assertEquals(List.of("video bob CAMERA_STREAM true BY_SELF", "video bob CAMERA_STREAM false BY_ADMIN"),
                bobSaw.take());

        // Drains alice's lines so only the application shows.
        aliceSaw.take();
        Rec apply = new Rec();
        Request application = bob.applyToAdminToOpenLocalDevice(MediaDevice.MICROPHONE, 30, apply);
        assertEquals(List.of("request REQUEST_APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE bob"), aliceSaw.take());
        ok(r -> alice.responseRemoteRequest(application.requestId, false, r));
        assertEquals("rejected alice", apply.toString());

        // Both chat bans reach bob, the per-user one naming him.
        ok(r -> alice.disableSendingMessageByAdmin("bob", true, r));
        ok(r -> alice.disableSendingMessageForAllUser(true, r));
        assertEquals(List.of("message bob true", "messageAll true"), bobSaw.take());
    }

    @Test
    public void beautyAndCameraThroughTheMediaSdk() throws Exception {
        login("alice");
        TUIRoomEngine engine = TUIRoomEngine.sharedInstance();
        TRTCCloud cloud = engine.getTRTCCloud();
        // The shared engine uses the process-wide media SDK object and exposes its device and
        // beauty managers.
        assertSame(TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()), cloud);
        assertSame(cloud.getDeviceManager(), engine.getDeviceManager());
        assertSame(cloud.getBeautyManager(), engine.getBeautyManager());
        engine.setBeautyLevel(1, 6f);
        engine.setWhitenessLevel(3f);
        // The values are read from the beauty manager's private fields: style 1, level 6 and
        // whiteness 3.
        assertEquals(List.of(1, 6f, 3f), List.of(field(cloud.getBeautyManager(), "mBeautyStyle"),
                field(cloud.getBeautyManager(), "mBeautyLevel"), field(cloud.getBeautyManager(), "mWhitenessLevel")));
        engine.switchCamera(false);
        // Passing false selects the back camera.
        assertFalse(cloud.getDeviceManager().isFrontCamera());
        TUIRoomEngine sub = (TUIRoomEngine) TUIRoomEngine.callExperimentalAPI("{\"api\":\"createSubRoom\"}");
        // A sub-room engine has its own media SDK object.
        assertNotSame(cloud, sub.getTRTCCloud());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's exact class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void subRoomUsedAndDestroyedOnAWorkerThreadLeavesOtherTasksQueued() throws Exception {
        twoMembers(SeatMode.FREE_TO_TAKE);
        Rec fetched = new Rec();
        Rec seat = new Rec();
        // runAsync runs on the common pool and get blocks until it ends, rethrowing any failure
        // wrapped.
        CompletableFuture.runAsync(() -> {
            alice.fetchRoomInfo(fetched);
            TUIRoomEngine carol = (TUIRoomEngine) TUIRoomEngine.callExperimentalAPI("{\"api\":\"createSubRoom\"}");
            // The new sub-room never entered the room, so takeSeat fails at once, before it is
            // destroyed.
            carol.takeSeat(2, 30, seat);
            TUIRoomEngine.callExperimentalAPI("{\"api\":\"destroySubRoom\"}", carol);
        }).get();
        assertEquals("OPERATION_INVALID_BEFORE_ENTER_ROOM", seat.toString());
        // Running the main looper's pending tasks delivers alice's fetch result, showing it
        // survived the sub-room's destruction.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", fetched.toString());
    }

    @Test
    public void unknownErrorCodeLeavesFailedItsOwnCode() {
        // An unknown code maps to FAILED, whose own value is -1.
        assertEquals(TUICommonDefine.Error.FAILED, TUICommonDefine.Error.fromInt(-9999));
        assertEquals(-1, TUICommonDefine.Error.FAILED.getValue());
    }

    @Test
    public void errorsReachTheCallbacks() {
        login("alice");
        TUIRoomEngine engine = TUIRoomEngine.sharedInstance();
        HashMap<String, String> nullKey = new HashMap<>();
        // HashMap accepts a null key; the engine answers it with FAILED.
        nullKey.put(null, "value");
        assertEquals("FAILED", run(r -> engine.setRoomMetadataByAdmin(nullKey, r)).toString());
        TUIRoomDefine.UserSearchParam param = new TUIRoomDefine.UserSearchParam();
        // Searching before entering a room is refused.
        assertEquals("OPERATION_INVALID_BEFORE_ENTER_ROOM", run(r -> engine.searchUsers(param, r)).toString());

        // The engine reference is kept after destroySharedInstance, so every call below meets a
        // destroyed engine and reports FAILED.
        TUIRoomEngine.destroySharedInstance();
        VideoStreamType camera = VideoStreamType.CAMERA_STREAM;
        assertEquals("FAILED", run(r -> engine.getUserList(0, r)).toString());
        assertEquals("FAILED", run(r -> engine.getRoomMetadata(null, r)).toString());
        assertEquals("FAILED", run(engine::getSeatApplicationList).toString());
        assertEquals("FAILED", run(r -> engine.searchUsers(param, r)).toString());
        assertEquals("FAILED", run(r -> engine.startPlayRemoteVideo("bob", camera, r)).toString());
        Rec rec = new Rec();
        // takeSeat still returns a Request, but its id is null and the callback gets FAILED.
        assertNull(engine.takeSeat(0, 30, rec).requestId);
        assertEquals("FAILED", rec.toString());
        // A destroyed engine has no media SDK object.
        assertNull(engine.getTRTCCloud());
    }
}
