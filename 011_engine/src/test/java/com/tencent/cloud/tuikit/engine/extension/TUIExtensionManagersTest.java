/*
 * Drives the engine's extension managers (live list, layout, cross-room connection, battle,
 * conference list, conference invitation, song list and device) end to end, with two logged-in
 * engines acting as two users. Each call goes through run, which hands a fresh Rec recorder to the
 * call as its callback and then idles the Robolectric main looper so that posted callbacks land
 * before the assertion. Observers added by the tests append one formatted line per event to the
 * shared seen list. Assertions then compare either Rec's fields or the exact order of seen.
 * Helpers such as enter, requestConnection, requestBattle, schedule, invite and addSongs build the
 * room and observer setup that each group of tests shares.
 */
package com.tencent.cloud.tuikit.engine.extension;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.ExtensionType;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager.Invitation;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager.InvitationListResult;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceInfo;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceModifyFlag;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ScheduledAttendeesResult;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ScheduledConferenceListResult;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager.BattleInfo;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager.BattleUser;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager.ConnectionUser;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager.LiveInfo;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager.LiveInfoListResult;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager.LiveModifyFlag;
import com.tencent.cloud.tuikit.engine.extension.TUISongListManager.SongInfo;
import com.tencent.cloud.tuikit.engine.extension.TUISongListManager.SongListResult;
import com.tencent.cloud.tuikit.engine.extension.internal.ShadowTUILiveBattleManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.ShadowTUILiveListManagerJni;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.UserInfo;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The extension managers as a caller reaches them, from two engines: alice's and bob's. */
@RunWith(RobolectricTestRunner.class)
public class TUIExtensionManagersTest {
    /**
     * Event log filled by every observer in the test. JUnit 4 creates a new test instance per test
     * method, so each test starts with an empty list. Tests that read seen.get(1) or
     * seen.subList(1, ...) skip the setup event logged at index 0.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Engine returned by TUIRoomEngine.sharedInstance() after logging in as alice.
     */
    private TUIRoomEngine alice;
    /**
     * Engine returned by the createSubRoom experimental call after logging in as bob.
     */
    private TUIRoomEngine bob;

    /** Records what a callback was told: "ok" or the error's name, and the result. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class Rec implements TUIRoomDefine.ActionCallback, TUIRoomDefine.GetRoomInfoCallback,
            TUIRoomDefine.PlayCallback, TUILiveListManager.LiveInfoCallback, TUILiveListManager.LiveInfoListCallback,
            TUILiveConnectionManager.ConnectionRequestCallback, TUILiveBattleManager.BattleRequestCallback,
            TUIConferenceListManager.FetchConferenceInfoCallback,
            TUIConferenceListManager.FetchScheduledConferenceListCallback,
            TUIConferenceListManager.FetchScheduledAttendeesCallback,
            TUIConferenceInvitationManager.InviteUsersCallback,
            TUIConferenceInvitationManager.GetInvitationListCallback, TUISongListManager.SongListCallback {
        // Starts as "", so an assertion against "ok" or an error name fails if no callback fired
        // before the looper went idle.
        String out = "";
        // Result from the last success callback, or null for the no-argument onSuccess. It is left
        // unchanged by the error callbacks.
        Object value;
        // Sorted text of a Map result, for example "{gone=ROOM_NOT_EXIST, live-b=SUCCESS}". It
        // stays null until a Map callback arrives.
        String map;

        // Every success path funnels through here, so out becomes "ok" only together with a stored
        // value.
        private void ok(Object result) {
            value = result;
            out = "ok";
        }

        public void onSuccess() { ok(null); }
        public void onSuccess(TUIRoomDefine.RoomInfo result) { ok(result); }
        public void onSuccess(LiveInfo result) { ok(result); }
        public void onSuccess(LiveInfoListResult result) { ok(result); }
        public void onSuccess(ConferenceInfo result) { ok(result); }
        public void onSuccess(ScheduledConferenceListResult result) { ok(result); }
        public void onSuccess(ScheduledAttendeesResult result) { ok(result); }
        public void onSuccess(InvitationListResult result) { ok(result); }
        public void onSuccess(SongListResult result) { ok(result); }
        public void onPlaying(String userId) { ok(userId); }
        // Loading is an intermediate state, so it records nothing; only onPlaying or onPlayError
        // decide the outcome.
        public void onLoading(String userId) { }
        // Sets only out, so value keeps whatever it held before, which is null on a fresh Rec.
        public void onPlayError(String userId, TUICommonDefine.Error error, String message) { out = error.name(); }
        public void onError(TUICommonDefine.Error error, String message) { out = error.name(); }

        // The raw Map parameter is why rawtypes and unchecked are suppressed on the class. Copying
        // into a TreeMap sorts the keys, so the expected strings do not depend on the map's own
        // iteration order.
        public void onSuccess(Map result) {
            map = new TreeMap<>(result).toString();
            ok(result);
        }

        // Calling the Map overload first sets map and out, and stores the map as value. The next
        // line then replaces value with the BattleInfo, which is what battleId() and the duration
        // check read.
        public void onSuccess(BattleInfo result, Map resultMap) {
            onSuccess(resultMap);
            value = result;
        }
    }

    /**
     * Runs before each test, so every test starts from freshly logged-in engines.
     */
    @Before
    public void setUp() {
        // Reset runs before both logins, so whatever NativeEngineState keeps is cleared before
        // either engine is built.
        NativeEngineState.reset();
        alice = engineOf("alice");
        bob = engineOf("bob");
    }

    /**
     * Logs in as the given user first, then fetches the engine. The login callback is a throwaway
     * Rec that is never checked. Only "alice" gets the shared instance; any other id gets a
     * separate engine from the createSubRoom experimental call.
     */
    private static TUIRoomEngine engineOf(String userId) {
        TUIRoomEngine.login(RuntimeEnvironment.getApplication(), 1400000001, userId, "sig", new Rec());
        return "alice".equals(userId) ? TUIRoomEngine.sharedInstance()
                : (TUIRoomEngine) TUIRoomEngine.callExperimentalAPI("{\"api\":\"createSubRoom\"}");
    }

    /** Runs the action with a fresh recorder and lets the main looper run what it posted. */
    private static Rec run(Consumer<Rec> action) {
        // A new recorder per call keeps out, value and map from leaking from one call into the
        // next assertion.
        Rec rec = new Rec();
        action.accept(rec);
        // Idling runs every task already posted to the main looper. Without it, callbacks
        // delivered through the looper would not have fired yet and out would still read "".
        shadowOf(Looper.getMainLooper()).idle();
        return rec;
    }

    /** Runs the action and returns the result its callback got. */
    @SuppressWarnings("unchecked")
    private static <T> T result(Consumer<Rec> action) {
        // The cast is unchecked. A wrong T only fails with a ClassCastException where the caller
        // assigns the result.
        return (T) run(action).value;
    }

    /**
     * The extension accessors below cast whatever getExtension returns for the type. A mismatched
     * type would surface as a ClassCastException inside the test.
     */
    private static TUILiveListManager liveList(TUIRoomEngine engine) {
        return (TUILiveListManager) engine.getExtension(ExtensionType.LIVE_LIST_MANAGER);
    }

    private static TUIConferenceListManager conferences(TUIRoomEngine engine) {
        return (TUIConferenceListManager) engine.getExtension(ExtensionType.CONFERENCE_LIST_MANAGER);
    }

    private static TUIConferenceInvitationManager invitations(TUIRoomEngine engine) {
        return (TUIConferenceInvitationManager) engine.getExtension(ExtensionType.CONFERENCE_INVITATION_MANAGER);
    }

    private static TUISongListManager songs(TUIRoomEngine engine) {
        return (TUISongListManager) engine.getExtension(ExtensionType.SONG_LIST_MANAGER);
    }

    /** The engine (creates and) enters the room: a live room "live-*" or a conference. */
    private static void enter(TUIRoomEngine engine, String roomId, boolean create) {
        // The room type comes from the id prefix: "live-a" becomes LIVE, and "conf-1" or "meeting"
        // becomes CONFERENCE.
        TUIRoomDefine.RoomInfo info = new TUIRoomDefine.RoomInfo();
        info.roomId = roomId;
        info.roomType = roomId.startsWith("live") ? TUIRoomDefine.RoomType.LIVE : TUIRoomDefine.RoomType.CONFERENCE;
        // Only the hosting engine creates the room. A watcher passes create as false and just
        // enters the existing room, and both steps must report ok.
        if (create) {
            assertEquals("ok", run(r -> engine.createRoom(info, r)).out);
        }
        assertEquals("ok", run(r -> engine.enterRoom(roomId, info.roomType, r)).out);
    }

    /** alice hosts live-a, bob hosts live-b. */
    private void twoLiveRooms() {
        // Each host creates its own room, which the cross-room connection and battle tests need.
        enter(alice, "live-a", true);
        enter(bob, "live-b", true);
    }

    /** alice hosts live-a, bob watches it. */
    private void oneLiveRoom() {
        // Both engines are in the same room, which the observer tests use to see the host's
        // changes from the viewer's side.
        enter(alice, "live-a", true);
        enter(bob, "live-a", false);
    }

    /**
     * Maps each item to a string and prints it as a list. For example, two users become
     * "[alice@live-a, bob@live-b]", and an empty list becomes "[]".
     */
    private static <T> String names(List<T> items, Function<T, String> name) {
        return items.stream().map(name).collect(Collectors.toList()).toString();
    }

    // ---- live list ----

    private static LiveInfo liveInfo(String roomId) {
        // Fills every editable field, so a test can show which ones the flags let through. Here
        // notice "Hi" is set but is only stored when NOTICE is flagged.
        LiveInfo info = new LiveInfo();
        info.roomId = roomId;
        info.name = "Night show";
        info.notice = "Hi";
        info.coverUrl = "cover.png";
        info.categoryList = asList(3, 7);
        return info;
    }

    private static Rec setLiveInfo(TUIRoomEngine engine, String roomId, LiveModifyFlag... flags) {
        // With no flags given, a null flag list is sent rather than an empty one;
        // liveInfoIsSetAndRead expects that to fail with INVALID_PARAMETER.
        return run(r -> liveList(engine).setLiveInfo(liveInfo(roomId), flags.length == 0 ? null : asList(flags), r));
    }

    @Test
    public void liveInfoIsSetAndRead() {
        enter(alice, "live-a", true);
        // The null flag list is rejected before anything is stored.
        assertEquals("INVALID_PARAMETER", setLiveInfo(alice, "live-a").out);
        assertEquals("ok", setLiveInfo(alice, "live-a", LiveModifyFlag.NAME, LiveModifyFlag.CATEGORY).out);
        // bob reads what alice wrote, so the info is visible to another engine, not only to the
        // one that set it.
        LiveInfo info = result(r -> liveList(bob).getLiveInfo("live-a", r));
        // Only NAME and CATEGORY were flagged, so notice comes back empty although liveInfo set it
        // to "Hi". ownerId and roomType come from the room alice created.
        assertEquals("Night show [3, 7] alice LIVE, unflagged: ''", info.name + " " + info.categoryList + " "
                + info.ownerId + " " + info.roomInfo.roomType + ", unflagged: '" + info.notice + "'");
    }

    @Test
    public void liveListIsFetchedPageByPage() {
        twoLiveRooms();
        // The meeting has no roomType set, and the expected list below holds only the two live
        // rooms.
        TUIRoomDefine.RoomInfo meeting = new TUIRoomDefine.RoomInfo();
        meeting.roomId = "meeting";
        assertEquals("ok", run(r -> alice.createRoom(meeting, r)).out);
        // Only live-b gets categories, so the expected output shows live-a with [] and live-b with
        // [3, 7].
        setLiveInfo(bob, "live-b", LiveModifyFlag.CATEGORY);
        TUILiveListManager manager = liveList(bob);
        // An empty cursor asks for the first page. With a page size of 1, page one holds live-a
        // and returns cursor "1".
        LiveInfoListResult first = result(r -> manager.fetchLiveList("", 1, r));
        // Passing the returned cursor yields live-b. The empty cursor that comes back marks the
        // end of the list.
        LiveInfoListResult next = result(r -> manager.fetchLiveList(first.cursor, 1, r));
        Function<LiveInfo, String> name = info -> info.roomId + info.categoryList;
        assertEquals("[live-a[]] 1 [live-b[3, 7]] ", names(first.liveInfoList, name) + " " + first.cursor + " "
                + names(next.liveInfoList, name) + " " + next.cursor);
    }

    @Test
    public void liveInfoAndStatisticsChangesAreObserved() {
        oneLiveRoom();
        // bob watches as a viewer; both changes below come from alice's side or from the
        // statistics shadow.
        liveList(bob).addObserver(new TUILiveListManager.Observer() {
            @Override
            public void onLiveInfoChanged(LiveInfo info, List<LiveModifyFlag> flags) {
                seen.add(info.roomId + " " + info.notice + " " + flags);
            }

            @Override
            public void onLiveStatisticsChanged(String roomId, TUILiveListManager.LiveStatisticsData data,
                                                List<TUILiveListManager.LiveStatisticsModifyFlag> flags) {
                seen.add(roomId + " " + data.totalLikesReceived + " " + flags);
            }
        });
        // Only NOTICE is flagged, so the observer gets notice "Hi" with flags [NOTICE].
        setLiveInfo(alice, "live-a", LiveModifyFlag.NOTICE);
        // Simulates a statistics update of 3 received likes for live-a, which the observer reports
        // with the single TOTAL_LIKES_RECEIVED flag.
        ShadowTUILiveListManagerJni.countStatistics("live-a",
                TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_LIKES_RECEIVED, 3);
        assertEquals("[live-a Hi [NOTICE], live-a 3 [TOTAL_LIKES_RECEIVED]]", seen.toString());
    }

    @Test
    public void preloadPlaysTheRoomOwnersStream() {
        enter(alice, "live-a", true);
        TUIVideoView view = new TUIVideoView(RuntimeEnvironment.getApplication());
        TUILiveListManager manager = liveList(bob);
        // The PlayCallback's onPlaying hands over the user id, which Rec stores as value. The
        // stream that starts is alice's, as owner of live-a.
        assertEquals("alice", result(r -> manager.startPreloadVideoStream("live-a", true, view, r)));
        // An unknown room reaches onPlayError, so out holds the error name and value stays null.
        assertEquals("ROOM_ID_NOT_EXIST", run(r -> manager.startPreloadVideoStream("gone", true, view, r)).out);
    }

    @Test
    public void liveListBuiltOnAWorkerThreadServesBothThreads() throws Exception {
        oneLiveRoom();
        // The manager is fetched and first used on a ForkJoinPool worker, and get() blocks until
        // that is done. So the object the main thread receives was built off the main thread.
        TUILiveListManager manager = CompletableFuture.supplyAsync(() -> {
            TUILiveListManager built = liveList(bob);
            built.stopPreloadVideoStream("live-a");
            return built;
        }).get();
        // On the main thread before the looper ran the setup the worker posted: queued behind it.
        run(r -> manager.addObserver(new TUILiveListManager.Observer() {
            @Override
            public void onLiveInfoChanged(LiveInfo info, List<LiveModifyFlag> flags) {
                seen.add(info.roomId + " " + flags);
            }
        }));
        // The notice change must reach an observer that was added from the main thread on a
        // manager built on the worker.
        setLiveInfo(alice, "live-a", LiveModifyFlag.NOTICE);
        assertEquals("[live-a [NOTICE]]", seen.toString());
    }

    // ---- live layout ----

    @Test
    public void layoutIsSetAndObserved() {
        oneLiveRoom();
        // bob registers inside run so any registration work posted to the looper is done before
        // alice changes the layout.
        run(r -> ((TUILiveLayoutManager) bob.getExtension(ExtensionType.LIVE_LAYOUT_MANAGER)).addObserver(
                new TUILiveLayoutManager.Observer() {
                    @Override
                    public void onLiveVideoLayoutChanged(String roomId, String layoutInfo) {
                        seen.add(roomId + " " + layoutInfo);
                    }
                }));
        TUILiveLayoutManager layout = (TUILiveLayoutManager) alice.getExtension(ExtensionType.LIVE_LAYOUT_MANAGER);
        // The layout string is passed through unparsed; the observer receives exactly
        // "{\"grid\":2}".
        assertEquals("ok", run(r -> layout.setLiveStreamLayoutInfo("live-a", "{\"grid\":2}", r)).out);
        assertEquals("[live-a {\"grid\":2}]", seen.toString());
    }

    // ---- cross-room connection ----

    private void watchConnection(TUIRoomEngine engine, String who) {
        // Users print as "userId@roomId", so "bob@live-b" is user bob hosting live-b.
        Function<ConnectionUser, String> name = user -> user.userId + "@" + user.roomId;
        // Every event line starts with who, so the assertions can tell which engine's observer
        // fired.
        run(r -> engine.getLiveConnectionManager().addObserver(new TUILiveConnectionManager.Observer() {
            @Override
            public void onConnectionUserListChanged(List<ConnectionUser> connected, List<ConnectionUser> joined,
                                                    List<ConnectionUser> left) {
                seen.add(who + " " + names(connected, name) + " +" + names(joined, name) + " -" + names(left, name));
            }

            @Override
            public void onConnectionRequestReceived(ConnectionUser inviter, List<ConnectionUser> invitees,
                                                    String extensionInfo) {
                seen.add(who + " asked by " + name.apply(inviter) + " " + names(invitees, name) + " " + extensionInfo);
            }

            @Override
            public void onConnectionRequestCancelled(ConnectionUser inviter) {
                seen.add(who + " cancelled by " + name.apply(inviter));
            }

            @Override
            public void onConnectionRequestAccept(ConnectionUser invitee) {
                seen.add(who + " accepted by " + name.apply(invitee));
            }

            @Override
            public void onConnectionRequestReject(ConnectionUser invitee) {
                seen.add(who + " rejected by " + name.apply(invitee));
            }
        }));
    }

    /** alice (live-a) asks bob (live-b) and a room that does not exist to connect. */
    private Rec requestConnection() {
        twoLiveRooms();
        watchConnection(alice, "alice");
        watchConnection(bob, "bob");
        // The timeout is 10 and the extension text is "hi". The result map has one status per room
        // id, and "gone" names no room.
        return run(r -> alice.getLiveConnectionManager().requestConnection(asList("live-b", "gone"), 10, "hi", r));
    }

    @Test
    public void connectionRequestReachesTheOtherHost() {
        Rec rec = requestConnection();
        // Keys are sorted by Rec, so "gone" prints before "live-b". The overall call succeeds even
        // though one room failed.
        assertEquals("ok {gone=ROOM_NOT_EXIST, live-b=SUCCESS}", rec.out + " " + rec.map);
        // Only the invitee's observer fires; alice records nothing for her own request.
        assertEquals("[bob asked by alice@live-a [bob@live-b] hi]", seen.toString());
        // A null room list is rejected outright with INVALID_PARAMETER rather than producing a
        // per-room map.
        assertEquals("INVALID_PARAMETER", run(r -> alice.getLiveConnectionManager().requestConnection(null, 10, "",
                r)).out);
    }

    @Test
    public void connectionRequestIsCancelled() {
        requestConnection();
        assertEquals("ok", run(r -> alice.getLiveConnectionManager().cancelConnectionRequest(singletonList("live-b"),
                r)).out);
        // Index 0 holds the request that requestConnection logged, so the cancel notice is the
        // second entry.
        assertEquals("bob cancelled by alice@live-a", seen.get(1));
    }

    @Test
    public void acceptedConnectionIsMutedAndDisconnected() {
        requestConnection();
        TUILiveConnectionManager manager = alice.getLiveConnectionManager();
        // Muting is refused with FAILED while the request is still pending, and succeeds only
        // after bob accepts.
        assertEquals("FAILED", run(r -> manager.muteConnection("live-b", true, r)).out);
        assertEquals("ok", run(r -> bob.getLiveConnectionManager().acceptConnection("live-a", r)).out);
        // After acceptance both hosts show up as connected and as joined, with nobody left.
        String list = " [alice@live-a, bob@live-b] +[alice@live-a, bob@live-b] -[]";
        // Order matters: alice first hears the accept, then alice's and bob's user-list updates
        // arrive, in that order.
        assertEquals(asList("alice accepted by bob@live-b", "alice" + list, "bob" + list), seen.subList(1, 4));
        assertEquals("ok", run(r -> manager.muteConnection("live-b", true, r)).out);
        assertEquals("ok", run(r -> bob.getLiveConnectionManager().disconnect(r)).out);
        // After bob disconnects, both observers report bob@live-b as left with an empty connected
        // list.
        assertEquals(asList("alice [] +[] -[bob@live-b]", "bob [] +[] -[bob@live-b]"), seen.subList(4, 6));
    }

    @Test
    public void rejectedConnectionIsReported() {
        requestConnection();
        assertEquals("ok", run(r -> bob.getLiveConnectionManager().rejectConnection("live-a", r)).out);
        assertEquals("alice rejected by bob@live-b", seen.get(1));
    }

    // ---- battle ----

    private void watchBattle(TUIRoomEngine engine, String who) {
        // Users print as "userId@roomId", the same format as for connection users.
        Function<BattleUser, String> name = user -> user.userId + "@" + user.roomId;
        run(r -> engine.getLiveBattleManager().addObserver(new TUILiveBattleManager.Observer() {
            @Override
            public void onBattleStarted(BattleInfo info) {
                seen.add(who + " started " + name.apply(info.inviter) + " vs " + names(info.inviteeList, name));
            }

            @Override
            public void onBattleEnded(BattleInfo info, TUILiveBattleManager.BattleStoppedReason reason) {
                seen.add(who + " ended " + reason);
            }

            @Override
            public void onUserExitBattle(String battleId, BattleUser user) {
                seen.add(who + " exit " + name.apply(user));
            }

            @Override
            public void onBattleScoreChanged(String battleId, List<BattleUser> users) {
                // Score lines use "userId=score" instead, for example "bob=5".
                seen.add(who + " scores " + names(users, user -> user.userId + "=" + user.score));
            }

            @Override
            public void onBattleRequestReceived(BattleInfo info, BattleUser inviter, BattleUser invitee) {
                seen.add(who + " asked by " + name.apply(inviter) + " " + name.apply(invitee));
            }

            @Override
            public void onBattleRequestCancelled(BattleInfo info, BattleUser inviter, BattleUser invitee) {
                seen.add(who + " cancelled by " + name.apply(inviter));
            }

            @Override
            public void onBattleRequestAccept(BattleInfo info, BattleUser inviter, BattleUser invitee) {
                seen.add(who + " accepted by " + name.apply(invitee));
            }

            @Override
            public void onBattleRequestReject(BattleInfo info, BattleUser inviter, BattleUser invitee) {
                seen.add(who + " rejected by " + name.apply(invitee));
            }
        }));
    }

    /** alice (live-a) asks bob (live-b) and carol (hosting nothing) to a 60 s battle. */
    private Rec requestBattle() {
        twoLiveRooms();
        watchBattle(alice, "alice");
        watchBattle(bob, "bob");
        // Only duration is set. The accepted result's BattleInfo echoes it back as
        // config.duration.
        TUILiveBattleManager.BattleConfig config = new TUILiveBattleManager.BattleConfig();
        config.duration = 60;
        // Invitees here are user ids, not room ids. carol logged in nowhere in this test and hosts
        // no room.
        return run(r -> alice.getLiveBattleManager().requestBattle(config, asList("bob", "carol"), 10, r));
    }

    /**
     * Each call runs requestBattle again, which sets up both rooms and observers, so a test calls
     * this once and keeps the id.
     */
    private String battleId() {
        return ((BattleInfo) requestBattle().value).battleId;
    }

    @Test
    public void battleRequestReachesTheInvitee() {
        Rec rec = requestBattle();
        // The per-user map is sorted. carol gets ROOM_NOT_EXIST because she hosts no room, while
        // bob gets SUCCESS.
        assertEquals("ok {bob=SUCCESS, carol=ROOM_NOT_EXIST} 60", rec.out + " " + rec.map + " "
                + ((BattleInfo) rec.value).config.duration);
        assertEquals("[bob asked by alice@live-a bob@live-b]", seen.toString());
        // A null invitee list fails with INVALID_PARAMETER even with a default config.
        assertEquals("INVALID_PARAMETER", run(r -> alice.getLiveBattleManager().requestBattle(
                new TUILiveBattleManager.BattleConfig(), null, 10, r)).out);
    }

    @Test
    public void battleRequestIsCancelled() {
        String battleId = battleId();
        assertEquals("ok", run(r -> alice.getLiveBattleManager().cancelBattleRequest(battleId, singletonList("bob"),
                r)).out);
        // Index 0 is bob's request notice, so the cancellation is the second entry.
        assertEquals("bob cancelled by alice@live-a", seen.get(1));
    }

    @Test
    public void acceptedBattleStartsScoresAndEndsOnExit() {
        String battleId = battleId();
        assertEquals("ok", run(r -> bob.getLiveBattleManager().acceptBattle(battleId, r)).out);
        String started = " started alice@live-a vs [bob@live-b]";
        // Accepting is followed by three events in order: alice's accept notice, then alice's and
        // bob's battle-started lines.
        assertEquals(asList("alice accepted by bob@live-b", "alice" + started, "bob" + started), seen.subList(1, 4));
        // Clearing here lets the next assertion check the full event order from the score change
        // on.
        seen.clear();
        // Simulates bob gaining 5 points. alice never scored, so both observers list alice=0 and
        // bob=5.
        ShadowTUILiveBattleManagerImpl.addScore(battleId, "bob", 5);
        assertEquals("ok", run(r -> bob.getLiveBattleManager().exitBattle(battleId, r)).out);
        // Both observers get each event before the next event arrives: scores, then exit, then the
        // ended reason OTHER_EXIT.
        assertEquals("[alice scores [alice=0, bob=5], bob scores [alice=0, bob=5], alice exit bob@live-b, "
                + "bob exit bob@live-b, alice ended OTHER_EXIT, bob ended OTHER_EXIT]", seen.toString());
    }

    @Test
    public void rejectedBattleIsReported() {
        String battleId = battleId();
        assertEquals("ok", run(r -> bob.getLiveBattleManager().rejectBattle(battleId, r)).out);
        assertEquals("alice rejected by bob@live-b", seen.get(1));
    }

    // ---- conference list ----

    /** bob's observer notes what happens to the conferences he attends. */
    private void watchConferences() {
        Function<UserInfo, String> name = user -> user.userId;
        // This is registered directly, not inside run. Each caller then runs schedule, whose run
        // idles the looper anyway.
        conferences(bob).addObserver(new TUIConferenceListManager.Observer() {
            @Override
            public void onConferenceScheduled(ConferenceInfo info) {
                // Prints roomId, owner and the attendee id list, for example "conf-1 by
                // alice[bob]".
                seen.add(info.basicRoomInfo.roomId + " by " + info.basicRoomInfo.ownerId + info.scheduleAttendees);
            }

            @Override
            public void onConferenceCancelled(String roomId, TUIConferenceListManager.ConferenceCancelReason reason,
                                              UserInfo operator) {
                seen.add(roomId + " " + reason + " by " + operator.userId);
            }

            @Override
            public void onConferenceInfoChanged(ConferenceInfo info, List<ConferenceModifyFlag> flags) {
                seen.add(info.basicRoomInfo.name + " " + flags);
            }

            @Override
            public void onScheduleAttendeesChanged(String roomId, List<UserInfo> left, List<UserInfo> joined) {
                // Prints the left list, then the joined list, for example "-[] +[carol]" when
                // carol is added.
                seen.add("-" + names(left, name) + " +" + names(joined, name));
            }
        });
    }

    /** alice schedules the conference with bob as attendee. */
    private ConferenceInfo schedule(String conferenceId) {
        ConferenceInfo info = new ConferenceInfo();
        info.basicRoomInfo.roomId = conferenceId;
        info.basicRoomInfo.name = "Review";
        // The times are epoch milliseconds; the end time is one hour later (3,600,000 ms), giving
        // 1700003600000.
        info.scheduleStartTime = 1_700_000_000_000L;
        info.scheduleEndTime = info.scheduleStartTime + 3_600_000L;
        // bob is the only scheduled attendee, which is why his observer hears about this
        // conference.
        info.scheduleAttendees.add("bob");
        assertEquals("ok", run(r -> conferences(alice).scheduleConference(info, r)).out);
        return info;
    }

    @Test
    public void scheduledConferenceIsObservedAndFetched() {
        watchConferences();
        schedule("conf-1");
        assertEquals("[conf-1 by alice[bob]]", seen.toString());
        ConferenceInfo info = result(r -> conferences(bob).fetchConferenceInfo("conf-1", r));
        // The fetched conference keeps the times and attendees and reports NOT_STARTED, since
        // nobody has entered it.
        assertEquals("Review 1700000000000 1700003600000 [bob] NOT_STARTED", info.basicRoomInfo.name + " "
                + info.scheduleStartTime + " " + info.scheduleEndTime + " " + info.scheduleAttendees + " "
                + info.status);
    }

    @Test
    public void cancelledConferenceIsGone() {
        watchConferences();
        schedule("conf-1");
        assertEquals("ok", run(r -> conferences(alice).cancelConference("conf-1", r)).out);
        // Index 0 is the scheduling notice. Cancelling by the owner gives reason
        // CANCELLED_BY_OWNER with alice as operator.
        assertEquals("conf-1 CANCELLED_BY_OWNER by alice", seen.get(1));
        // After cancellation, fetching by id fails the same way as for a room that never existed.
        assertEquals("ROOM_ID_NOT_EXIST", run(r -> conferences(bob).fetchConferenceInfo("conf-1", r)).out);
    }

    @Test
    public void onlyTheFlaggedFieldsAreUpdated() {
        watchConferences();
        ConferenceInfo info = schedule("conf-1");
        info.basicRoomInfo.name = "Retro";
        // The reminder is changed locally but not flagged below, so it must not be stored.
        info.reminderSecondsBeforeStart = 300;
        // A null flag list is rejected with INVALID_PARAMETER, just as in setLiveInfo.
        assertEquals("INVALID_PARAMETER", run(r -> conferences(alice).updateConferenceInfo(info, null, r)).out);
        assertEquals("ok", run(r -> conferences(alice).updateConferenceInfo(info,
                singletonList(ConferenceModifyFlag.ROOM_NAME), r)).out);
        assertEquals("Retro [ROOM_NAME]", seen.get(1));
        ConferenceInfo fetched = result(r -> conferences(bob).fetchConferenceInfo("conf-1", r));
        // Only ROOM_NAME was applied: the name became "Retro" while the reminder stayed 0 instead
        // of 300.
        assertEquals("Retro 0", fetched.basicRoomInfo.name + " " + fetched.reminderSecondsBeforeStart);
    }

    @Test
    public void scheduledConferencesAreListedPageByPage() {
        // No observer is added in this test; it only checks the paged listing.
        schedule("conf-1");
        schedule("conf-2");
        List<TUIConferenceListManager.ConferenceStatus> notStarted =
                singletonList(TUIConferenceListManager.ConferenceStatus.NOT_STARTED);
        // Page size 1 returns conf-1 with cursor "1". The follow-up returns conf-2 and an empty
        // cursor, which marks the end.
        ScheduledConferenceListResult first =
                result(r -> conferences(bob).fetchScheduledConferenceList(notStarted, "", 1, r));
        ScheduledConferenceListResult next =
                result(r -> conferences(bob).fetchScheduledConferenceList(notStarted, first.cursor, 1, r));
        Function<ConferenceInfo, String> name = info -> info.basicRoomInfo.roomId;
        assertEquals("[conf-1] 1 [conf-2] ", names(first.conferenceInfoList, name) + " " + first.cursor + " "
                + names(next.conferenceInfoList, name) + " " + next.cursor);
    }

    @Test
    public void attendeesAreAddedListedAndRemoved() {
        watchConferences();
        schedule("conf-1");
        TUIConferenceListManager manager = conferences(alice);
        // alice, as the scheduler, adds carol, so the count becomes 2 with bob and carol.
        assertEquals("ok", run(r -> manager.addAttendeesByAdmin("conf-1", singletonList("carol"), r)).out);
        ScheduledAttendeesResult added = result(r -> manager.fetchAttendeeList("conf-1", "", 10, r));
        // Removing bob leaves only carol in the next fetch.
        assertEquals("ok", run(r -> manager.removeAttendeesByAdmin("conf-1", singletonList("bob"), r)).out);
        ScheduledAttendeesResult left = result(r -> manager.fetchAttendeeList("conf-1", "", 10, r));
        assertEquals("2 [bob, carol] [carol]", added.totalAttendeeCount + " "
                + names(added.scheduleAttendees, user -> user.userId) + " "
                + names(left.scheduleAttendees, user -> user.userId));
        // Each change notifies bob's observer with a left list and a joined list. bob still hears
        // of his own removal.
        assertEquals(asList("-[] +[carol]", "-[bob] +[]"), seen.subList(1, 3));
    }

    // ---- conference invitation ----

    private void watchInvitations(TUIRoomEngine engine, String who) {
        invitations(engine).addObserver(new TUIConferenceInvitationManager.Observer() {
            @Override
            public void onReceiveInvitation(TUIRoomDefine.RoomInfo room, Invitation invitation, String extension) {
                seen.add(who + " invited to " + room.roomId + " by " + invitation.inviter.userId + " " + extension);
            }

            @Override
            public void onInvitationCancelled(TUIRoomDefine.RoomInfo room, Invitation invitation) {
                seen.add(who + " cancelled " + room.roomId);
            }

            @Override
            public void onInvitationAccepted(TUIRoomDefine.RoomInfo room, Invitation invitation) {
                seen.add(who + " accepted by " + invitation.invitee.userId);
            }

            @Override
            public void onInvitationRejected(TUIRoomDefine.RoomInfo room, Invitation invitation,
                                             TUIConferenceInvitationManager.RejectedReason reason) {
                seen.add(who + " rejected by " + invitation.invitee.userId + " " + reason);
            }
        });
    }

    /** alice, inside conf-1, invites bob and herself. */
    private Rec invite() {
        // alice creates and enters conf-1. Because the id has no "live" prefix, it becomes a
        // CONFERENCE room.
        enter(alice, "conf-1", true);
        watchInvitations(alice, "alice");
        watchInvitations(bob, "bob");
        // Inviting herself shows the per-user status for someone already inside the room. The
        // timeout is 30 and the extension text is "join".
        return run(r -> invitations(alice).inviteUsers("conf-1", asList("bob", "alice"), 30, "join", r));
    }

    @Test
    public void invitationReachesTheInvitee() {
        Rec rec = invite();
        // The sorted map puts alice first. Her entry fails with ALREADY_IN_CONFERENCE while the
        // call as a whole still succeeds.
        assertEquals("ok {alice=ALREADY_IN_CONFERENCE, bob=SUCCESS}", rec.out + " " + rec.map);
        // Only bob is notified; the self-invitation produces no event.
        assertEquals("[bob invited to conf-1 by alice join]", seen.toString());
    }

    @Test
    public void invitationIsCancelled() {
        invite();
        assertEquals("ok", run(r -> invitations(alice).cancelInvitation("conf-1", singletonList("bob"), r)).out);
        // Index 0 is bob's invitation notice, so the cancellation is the second entry.
        assertEquals("bob cancelled conf-1", seen.get(1));
    }

    @Test
    public void acceptedInvitationIsReported() {
        invite();
        assertEquals("ok", run(r -> invitations(bob).accept("conf-1", r)).out);
        // The inviter's observer names the invitee who accepted.
        assertEquals("alice accepted by bob", seen.get(1));
    }

    @Test
    public void rejectedInvitationIsReported() {
        invite();
        assertEquals("ok", run(r -> invitations(bob).reject("conf-1",
                TUIConferenceInvitationManager.RejectedReason.IN_OTHER_CONFERENCE, r)).out);
        // The reason bob passes reaches alice unchanged.
        assertEquals("alice rejected by bob IN_OTHER_CONFERENCE", seen.get(1));
    }

    @Test
    public void invitationsAreListedPageByPage() {
        invite();
        // The result is not checked; this call only adds a second invitation to page through.
        run(r -> invitations(alice).inviteUsers("conf-1", singletonList("carol"), 30, "", r));
        InvitationListResult first = result(r -> invitations(alice).getInvitationList("conf-1", "", 1, r));
        // Page size 1 gives alice>bob with cursor "1", then alice>carol with an empty cursor. The
        // self-invitation of alice never appears in the list.
        InvitationListResult next = result(r -> invitations(alice).getInvitationList("conf-1", first.cursor, 1, r));
        Function<Invitation, String> name = invitation -> invitation.inviter.userId + ">" + invitation.invitee.userId;
        assertEquals("[alice>bob] 1 [alice>carol] ", names(first.invitationList, name) + " " + first.cursor + " "
                + names(next.invitationList, name) + " " + next.cursor);
    }

    // ---- song list ----

    /** alice adds songs in live-a, where bob watches the lists. */
    private void addSongs(String... songIds) {
        // Sets up the rooms itself, so each test calls addSongs only once.
        oneLiveRoom();
        // Songs print as "songId/requester". The requester comes back as alice although the
        // SongInfo objects built below set only songId.
        Function<SongInfo, String> name = song -> song.songId + "/" + song.requester.userId;
        songs(bob).addObserver(new TUISongListManager.Observer() {
            @Override
            public void onWaitingListChanged(TUISongListManager.SongListChangeReason reason, List<SongInfo> songList) {
                seen.add("waiting " + reason + " " + names(songList, name));
            }

            @Override
            public void onPlayedListChanged(List<SongInfo> songList) {
                seen.add("played " + names(songList, name));
            }
        });
        // Each SongInfo gets just its id, in the order given, and the order sets the initial
        // waiting list.
        List<SongInfo> list = new ArrayList<>();
        for (String songId : songIds) {
            list.add(new SongInfo());
            list.get(list.size() - 1).songId = songId;
        }
        assertEquals("ok", run(r -> songs(alice).addSong(list, r)).out);
    }

    @Test
    public void songsAreAddedReorderedRemovedAndPlayed() {
        // The waiting list starts as s1, s2, s3, all requested by alice.
        addSongs("s1", "s2", "s3");
        // s9 is not in the waiting list, so it is rejected with INVALID_PARAMETER and no event is
        // logged.
        assertEquals("INVALID_PARAMETER", run(r -> songs(alice).setNextSong("s9", r)).out);
        // s3 moves to the front: [s3, s1, s2], reported with reason ORDER_CHANGED.
        assertEquals("ok", run(r -> songs(alice).setNextSong("s3", r)).out);
        // bob, as a viewer, removes s1, which leaves [s3, s2].
        assertEquals("ok", run(r -> songs(bob).removeSong(singletonList("s1"), r)).out);
        // Playing takes the head, s3. This produces two events: a REMOVE leaving [s2] and a played
        // list of [s3].
        assertEquals("ok", run(r -> songs(alice).playNextSong(r)).out);
        assertEquals("[waiting ADD [s1/alice, s2/alice, s3/alice], "
                + "waiting ORDER_CHANGED [s3/alice, s1/alice, s2/alice], waiting REMOVE [s3/alice, s2/alice], "
                + "waiting REMOVE [s2/alice], played [s3/alice]]", seen.toString());
    }

    @Test
    public void songListsArePaged() {
        addSongs("s1", "s2", "s3");
        // Playing with the default order takes s1, which leaves s2 and s3 waiting.
        run(r -> songs(alice).playNextSong(r));
        // A null page token is treated as the first page. With a size of 1 it returns [s2] and
        // token "1"; s3 is on the next page.
        SongListResult waiting = result(r -> songs(bob).getWaitingList(null, 1, r));
        // The played list, [s1], fits in a page of 10, so the token returned is empty.
        SongListResult played = result(r -> songs(bob).getPlayedList("", 10, r));
        assertEquals("[s2] 1 [s1] ", names(waiting.songList, song -> song.songId) + " " + waiting.pageToken + " "
                + names(played.songList, song -> song.songId) + " " + played.pageToken);
    }

    // ---- device manager ----

    @Test
    public void switchCameraReachesTheMediaSdk() {
        // Switching through getMediaDeviceManager sets the state that getDeviceManager reads back.
        alice.getMediaDeviceManager().switchCamera(false);
        assertEquals(false, alice.getDeviceManager().isFrontCamera());
        ((TUIRoomDeviceManager) alice.getExtension(ExtensionType.DEVICE_MANAGER)).switchCamera(true);
        // The DEVICE_MANAGER extension changes the same camera state, so both routes are checked
        // against one reader.
        assertEquals(true, alice.getDeviceManager().isFrontCamera());
    }
}
