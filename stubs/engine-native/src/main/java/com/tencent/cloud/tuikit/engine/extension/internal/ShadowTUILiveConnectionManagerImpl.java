/*
 * Stand-in for the native side of TUILiveConnectionManagerImpl (a Robolectric shadow over
 * NativeEngineState): cross-room connections between live rooms. A room keeps the requests it
 * sent and, once connected, shares one list of connected room ids with the rooms it is connected
 * to. Requests go to the host (the owner's engine inside the room); changes of the connected
 * list go to every engine in the connected rooms. A connected user is a room's owner.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import static com.tencent.cloud.tuikit.engine.extension.internal.ExtensionNatives.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUILiveConnectionManagerImpl.class, isInAndroidSdk = false)
public class ShadowTUILiveConnectionManagerImpl {
    private static final String OBSERVER = "liveConnectionManager";
    private static final String REQUESTS = "connectionRequests";
    private static final String GROUP    = "connectionGroup";
    private static final String SINCE    = "connectionSince";
    private static final String MUTED    = "connectionMuted";
    private static final String PREFIX   = "com.tencent.cloud.tuikit.engine.extension.internal.TUILiveConnectionManagerImpl$";
    private static final String ACTION   = PREFIX + "ActionCallbackJni";
    private static final String REQUEST  = PREFIX + "ConnectionRequestCallbackJni";

    @Implementation
    protected static void nativeSetObserver(long nativeLiveConnectionManagerJni, Object observer) {
        ExtensionNatives.setObserver(nativeLiveConnectionManagerJni, OBSERVER, observer);
    }

    /**
     * timeout is never read here, so a sent request stays in the sender's requests until it is
     * cancelled or answered, and no request-timeout event is ever sent; the engine itself times
     * out pending connection requests.
     */
    @Implementation
    protected static void nativeRequestConnection(long nativeLiveConnectionManagerJni, String[] roomIdList, int timeout,
                                                  String extensionInfo, @ClassName(REQUEST) Object callback) {
        Room mine = roomOf(nativeLiveConnectionManagerJni, callback);
        if (mine == null) {
            return;
        }
        JSONArray results = new JSONArray();
        JSONArray invitees = new JSONArray();
        for (String roomId : roomIdList) {
            boolean hosted = !ExtensionNatives.host(roomId).isEmpty();
            if (hosted) {
                requests(mine).put(roomId, ExtensionNatives.str(extensionInfo));
                invitees.put(user(NativeEngineState.room(roomId)));
            }
            TUILiveConnectionManager.ConnectionCode code = hosted ? TUILiveConnectionManager.ConnectionCode.SUCCESS
                    : TUILiveConnectionManager.ConnectionCode.ROOM_NOT_EXIST;
            results.put(ExtensionNatives.json("userId", roomId, "errorCode", code.getValue()));
        }
        call(callback, "onSuccess", results.toString());
        for (String roomId : roomIdList) {
            ExtensionNatives.notify(ExtensionNatives.host(roomId), OBSERVER, manager -> call(manager,
                    "onConnectionRequestReceived", user(mine).toString(), invitees.toString(), extensionInfo));
        }
    }

    @Implementation
    protected static void nativeCancelConnectionRequest(long nativeLiveConnectionManagerJni, String[] roomIdList,
                                                        @ClassName(ACTION) Object callback) {
        Room mine = roomOf(nativeLiveConnectionManagerJni, callback);
        if (mine == null) {
            return;
        }
        call(callback, "onSuccess");
        for (String roomId : roomIdList) {
            if (requests(mine).remove(roomId) != null) {
                ExtensionNatives.notify(ExtensionNatives.host(roomId), OBSERVER,
                        manager -> call(manager, "onConnectionRequestCancelled", user(mine).toString()));
            }
        }
    }

    @Implementation
    protected static void nativeAcceptConnection(long nativeLiveConnectionManagerJni, String roomId,
                                                 @ClassName(ACTION) Object callback) {
        Room mine = answer(nativeLiveConnectionManagerJni, roomId, callback);
        if (mine == null) {
            return;
        }
        Room inviter = NativeEngineState.room(roomId);
        @SuppressWarnings("unchecked")
        List<String> group = (List<String>) inviter.extra.computeIfAbsent(GROUP, key -> new ArrayList<>());
        JSONArray joined = new JSONArray();
        for (Room room : new Room[] {inviter, mine}) {
            if (!group.contains(room.roomId)) {
                group.add(room.roomId);
                room.extra.put(GROUP, group);
                room.extra.put(SINCE, ExtensionNatives.now());
                joined.put(user(room));
            }
        }
        call(callback, "onSuccess");
        ExtensionNatives.notify(ExtensionNatives.host(roomId), OBSERVER,
                manager -> call(manager, "onConnectionRequestAccept", user(mine).toString()));
        listChanged(group, joined, new JSONArray());
    }

    @Implementation
    protected static void nativeRejectConnection(long nativeLiveConnectionManagerJni, String roomId,
                                                 @ClassName(ACTION) Object callback) {
        Room mine = answer(nativeLiveConnectionManagerJni, roomId, callback);
        if (mine != null) {
            call(callback, "onSuccess");
            ExtensionNatives.notify(ExtensionNatives.host(roomId), OBSERVER,
                    manager -> call(manager, "onConnectionRequestReject", user(mine).toString()));
        }
    }

    @Implementation
    protected static void nativeDisconnect(long nativeLiveConnectionManagerJni, @ClassName(ACTION) Object callback) {
        Room mine = roomOf(nativeLiveConnectionManagerJni, callback);
        if (mine == null) {
            return;
        }
        List<String> group = group(mine);
        if (!group.contains(mine.roomId)) {
            call(callback, "onError", TUICommonDefine.Error.FAILED.getValue(), "room is not connected");
            return;
        }
        List<String> told = new ArrayList<>(group);
        JSONArray left = new JSONArray().put(user(mine));
        group.remove(mine.roomId);
        if (group.size() == 1) {
            group.clear();
        }
        for (String roomId : told) {
            if (!group.contains(roomId)) {
                NativeEngineState.room(roomId).extra.remove(GROUP);
                NativeEngineState.room(roomId).extra.remove(SINCE);
            }
        }
        call(callback, "onSuccess");
        listChanged(told, new JSONArray(), left);
    }

    @Implementation
    protected static void nativeMuteConnection(long nativeLiveConnectionManagerJni, String roomId, boolean isMute,
                                               @ClassName(ACTION) Object callback) {
        Room mine = roomOf(nativeLiveConnectionManagerJni, callback);
        if (mine == null) {
            return;
        }
        if (roomId.equals(mine.roomId) || !group(mine).contains(roomId)) {
            call(callback, "onError", TUICommonDefine.Error.FAILED.getValue(), "room is not connected");
            return;
        }
        @SuppressWarnings("unchecked")
        Set<String> muted = (Set<String>) mine.extra.computeIfAbsent(MUTED, key -> new HashSet<>());
        if (isMute) {
            muted.add(roomId);
        } else {
            muted.remove(roomId);
        }
        call(callback, "onSuccess");
    }

    /** The room of the manager's engine; without one the callback is told and null returned. */
    private static Room roomOf(long handle, Object callback) {
        Pipeline pipeline = NativeEngineState.pipeline(handle);
        Room room = pipeline == null ? null : NativeEngineState.room(pipeline.roomId);
        if (room == null) {
            call(callback, "onError", TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(),
                    "not in a room");
        }
        return room;
    }

    /** Takes away the request roomId sent to this engine's room; without one the callback is told. */
    private static Room answer(long handle, String roomId, Object callback) {
        Room mine = roomOf(handle, callback);
        if (mine == null) {
            return null;
        }
        Room inviter = NativeEngineState.room(roomId);
        if (inviter == null || requests(inviter).remove(mine.roomId) == null) {
            call(callback, "onError", TUICommonDefine.Error.REQUEST_ID_INVALID.getValue(), "no request from " + roomId);
            return null;
        }
        return mine;
    }

    private static void listChanged(List<String> roomIds, JSONArray joined, JSONArray left) {
        JSONArray connected = new JSONArray();
        for (String roomId : roomIds) {
            if (group(NativeEngineState.room(roomId)).contains(roomId)) {
                connected.put(user(NativeEngineState.room(roomId)));
            }
        }
        ExtensionNatives.notify(ExtensionNatives.inRooms(roomIds), OBSERVER, manager -> call(manager,
                "onConnectionUserListChanged", connected.toString(), joined.toString(), left.toString()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> requests(Room room) {
        return (Map<String, String>) room.extra.computeIfAbsent(REQUESTS, key -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> group(Room room) {
        Object group = room.extra.get(GROUP);
        return group == null ? new ArrayList<>() : (List<String>) group;
    }

    private static JSONObject user(Room room) {
        User owner = NativeEngineState.user(room.ownerId);
        Object since = room.extra.get(SINCE);
        return ExtensionNatives.json("roomId", room.roomId, "userId", owner.userId, "userName", owner.userName,
                "avatarUrl", owner.avatarUrl, "joinConnectionTime", since == null ? 0L : since);
    }
}
