/*
 * Drives the room engine through one whole life cycle under Robolectric: login, creating a room,
 * entering it, leaving it and destroying the shared instance. Each outcome is read as a string
 * that a recorder builds from the callbacks it receives. NativeEngineState is reset before each
 * test, so a login or room left over from one test cannot affect the next.
 */
package com.tencent.cloud.tuikit.engine.room;

import static org.junit.Assert.assertEquals;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TUIRoomEngineTest {
    private static final int SDK_APP_ID = 1400000001;

    /** Records what an ActionCallback or GetRoomInfoCallback was told. */
    private static class Result implements TUIRoomDefine.ActionCallback, TUIRoomDefine.GetRoomInfoCallback {
        /**
         * Both success overloads record the same word, so "success" does not say which callback
         * type fired. Errors record the enum constant's name, for example
         * OPERATION_INVALID_BEFORE_ENTER_ROOM.
         */
        final List<String> calls = new ArrayList<>();
        TUIRoomDefine.RoomInfo roomInfo;

        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onSuccess(TUIRoomDefine.RoomInfo info) {
            roomInfo = info;
            calls.add("success");
        }

        @Override
        public void onError(TUICommonDefine.Error error, String message) {
            calls.add(error.name());
        }
    }

    @Before
    public void setUp() {
        NativeEngineState.reset();
    }

    /** Runs the action with a fresh recorder and returns what it was told, e.g. "success". */
    private static String call(Consumer<Result> action) {
        Result result = new Result();
        action.accept(result);
        // Several callbacks are joined with commas, so a callback that fires twice shows as
        // "success,success" and fails the equality check. A callback that never fires gives the
        // empty string.
        return String.join(",", result.calls);
    }

    @Test
    public void roomLifeCycle() {
        assertEquals("success", call(r -> TUIRoomEngine.login(RuntimeEnvironment.getApplication(), SDK_APP_ID,
                "alice", "sig-alice", r)));
        assertEquals("alice", TUIRoomEngine.getSelfInfo().userId);
        TUIRoomEngine engine = TUIRoomEngine.sharedInstance();

        TUIRoomDefine.RoomInfo roomInfo = new TUIRoomDefine.RoomInfo();
        roomInfo.roomId = "room-1";
        roomInfo.name = "Weekly sync";
        roomInfo.isMicrophoneDisableForAllUser = true;
        roomInfo.isSeatEnabled = true;
        roomInfo.seatMode = TUIRoomDefine.SeatMode.APPLY_TO_TAKE;
        roomInfo.maxSeatCount = 6;
        assertEquals("success", call(r -> engine.createRoom(roomInfo, r)));

        // A named recorder is used instead of call() because the RoomInfo passed to onSuccess is
        // checked below, not just the outcome.
        Result entered = new Result();
        engine.enterRoom("room-1", TUIRoomDefine.RoomType.CONFERENCE, new TUIRoomDefine.EnterRoomOptions(), entered);
        assertEquals("success", String.join(",", entered.calls));
        assertEquals("room-1", entered.roomInfo.roomId);
        assertEquals("Weekly sync", entered.roomInfo.name);
        assertEquals(TUIRoomDefine.RoomType.CONFERENCE, entered.roomInfo.roomType);
        assertEquals(TUIRoomDefine.SeatMode.APPLY_TO_TAKE, entered.roomInfo.seatMode);
        assertEquals(6, entered.roomInfo.maxSeatCount);
        assertEquals(true, entered.roomInfo.isMicrophoneDisableForAllUser);
        // ownerId and memberCount were never set on the RoomInfo given to createRoom. The test
        // expects the engine to fill them with the logged-in user and a count of 1.
        assertEquals("alice", entered.roomInfo.ownerId);
        assertEquals(1, entered.roomInfo.memberCount);

        assertEquals("success", call(r -> engine.exitRoom(true, r)));
        // After exitRoom, the same engine object still answers, but with the not-entered error
        // instead of room data.
        assertEquals("OPERATION_INVALID_BEFORE_ENTER_ROOM", call(engine::fetchRoomInfo));

        TUIRoomEngine.destroySharedInstance();
        // The old reference is still usable after destroySharedInstance, and calls through it now
        // report the generic FAILED error.
        assertEquals("FAILED", call(engine::fetchRoomInfo));
    }
}
