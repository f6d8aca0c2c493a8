/*
 * Stand-in for the native side of TUIConferenceListManagerJni (a Robolectric shadow over
 * NativeEngineState): a scheduled conference is a room with its schedule and attendees kept
 * beside it. Changes go to the engines of the attendees (and of users just removed); lists page
 * by index.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceModifyFlag;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUIConferenceListManagerJni.class, isInAndroidSdk = false)
public class ShadowTUIConferenceListManagerJni {
    private static final String OBSERVER   = "conferenceListManager";
    private static final String CONFERENCE = "conference";

    private static final class Conference {
        long startTime;
        long endTime;
        int reminderSeconds;
        int status = TUIConferenceListManager.ConferenceStatus.NOT_STARTED.getValue();
        final Set<String> attendees = new LinkedHashSet<>();
    }

    @Implementation
    protected static void nativeSetObserver(long nativeObject, Object observer) {
        ExtensionNatives.setObserver(nativeObject, OBSERVER, observer);
    }

    @Implementation
    protected static void nativeScheduleConference(long nativeObject, String conferenceInfoStr,
                                                   TUIConferenceListManagerJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativeObject);
        try {
            JSONObject info = new JSONObject(conferenceInfoStr);
            JSONObject basic = info.getJSONObject("basicRoomInfo");
            String roomId = basic.optString("roomId");
            if (roomId.isEmpty()) {
                callback.onError(TUICommonDefine.Error.ROOM_ID_INVALID.getValue(), "roomId is empty");
                return;
            }
            Room room = NativeEngineState.createRoom(roomId);
            if (room == null) {
                callback.onError(TUICommonDefine.Error.ROOM_ID_OCCUPIED.getValue(), "room id is occupied");
                return;
            }
            room.ownerId = pipeline.userId;
            room.roomType = basic.getInt("roomType");
            room.name = basic.optString("roomName", roomId);
            room.seatEnabled = basic.optBoolean("isSeatEnabled");
            room.seatMode = basic.optInt("seatMode");
            room.maxSeatCount = basic.optInt("maxSeatCount");
            Conference conference = new Conference();
            room.extra.put(CONFERENCE, conference);
            JSONArray attendees = info.getJSONArray("scheduleAttendees");
            for (int index = 0; index < attendees.length(); index++) {
                conference.attendees.add(attendees.getString(index));
            }
            apply(room, info, -1);
            callback.onSuccess();
            String scheduled = conferenceJson(room);
            toUsers(conference.attendees, manager -> manager.onConferenceScheduled(scheduled));
        } catch (JSONException e) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), e.getMessage());
        }
    }

    @Implementation
    protected static void nativeCancelConference(long nativeObject, String conferenceId,
                                                 TUIConferenceListManagerJni.ActionCallback callback) {
        Room room = conferenceRoom(conferenceId, callback);
        if (room == null) {
            return;
        }
        String cancelled = conferenceJson(room);
        NativeEngineState.removeRoom(conferenceId);
        callback.onSuccess();
        String operator = ExtensionNatives.userJson(NativeEngineState.pipeline(nativeObject).userId).toString();
        toUsers(conference(room).attendees, manager -> manager.onConferenceCancelled(cancelled,
                TUIConferenceListManager.ConferenceCancelReason.CANCELLED_BY_OWNER.getValue(), operator));
    }

    @Implementation
    protected static void nativeFetchConferenceInfo(long nativeObject, String conferenceId,
                                                    TUIConferenceListManagerJni.FetchConferenceInfoCallback callback) {
        Room room = NativeEngineState.room(conferenceId);
        if (room == null || conference(room) == null) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "conference does not exist");
            return;
        }
        callback.onSuccess(conferenceJson(room));
    }

    @Implementation
    protected static void nativeUpdateConferenceInfo(long nativeObject, String conferenceInfoStr, int flag,
                                                     TUIConferenceListManagerJni.ActionCallback callback) {
        try {
            JSONObject info = new JSONObject(conferenceInfoStr);
            Room room = conferenceRoom(info.getJSONObject("basicRoomInfo").optString("roomId"), callback);
            if (room == null) {
                return;
            }
            apply(room, info, flag);
            callback.onSuccess();
            String changed = conferenceJson(room);
            toUsers(conference(room).attendees, manager -> manager.onConferenceInfoChanged(changed, flag));
        } catch (JSONException e) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), e.getMessage());
        }
    }

    @Implementation
    protected static void nativeFetchScheduledConferenceList(long nativeObject, int status, String cursor, int count,
            TUIConferenceListManagerJni.FetchScheduledConferenceListCallback callback) {
        String me = NativeEngineState.pipeline(nativeObject).userId;
        List<Room> rooms = NativeEngineState.rooms();
        rooms.removeIf(room -> conference(room) == null
                || !me.equals(room.ownerId) && !conference(room).attendees.contains(me)
                || status != 0 && (conference(room).status & status) == 0);
        String[] next = new String[1];
        JSONArray page = new JSONArray();
        for (Room room : ExtensionNatives.page(rooms, cursor, count, next)) {
            page.put(conferenceJson(room));
        }
        callback.onSuccess(TUIConferenceListManagerJni.createConferenceListResult(next[0], page.toString()));
    }

    @Implementation
    protected static void nativeFetchAttendeeList(long nativeObject, String conferenceId, String cursor, int count,
            TUIConferenceListManagerJni.FetchScheduledAttendeesCallback callback) {
        Room room = NativeEngineState.room(conferenceId);
        if (room == null || conference(room) == null) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "conference does not exist");
            return;
        }
        List<String> attendees = new ArrayList<>(conference(room).attendees);
        String[] next = new String[1];
        String page = users(ExtensionNatives.page(attendees, cursor, count, next));
        callback.onSuccess(TUIConferenceListManagerJni.createAttendeesResult(attendees.size(), next[0], page));
    }

    @Implementation
    protected static void nativeAddAttendeesByAdmin(long nativeObject, String conferenceId, String[] userIdList,
                                                    TUIConferenceListManagerJni.ActionCallback callback) {
        changeAttendees(conferenceId, userIdList, true, callback);
    }

    @Implementation
    protected static void nativeRemoveAttendeesByAdmin(long nativeObject, String conferenceId, String[] userIdList,
                                                       TUIConferenceListManagerJni.ActionCallback callback) {
        changeAttendees(conferenceId, userIdList, false, callback);
    }

    private static void changeAttendees(String conferenceId, String[] userIdList, boolean add,
                                        TUIConferenceListManagerJni.ActionCallback callback) {
        Room room = conferenceRoom(conferenceId, callback);
        if (room == null) {
            return;
        }
        Set<String> attendees = conference(room).attendees;
        List<String> changed = new ArrayList<>(Arrays.asList(userIdList));
        changed.removeIf(userId -> add == attendees.contains(userId));
        Set<String> told = new LinkedHashSet<>(attendees);
        if (add) {
            attendees.addAll(changed);
        } else {
            changed.forEach(attendees::remove);
        }
        told.addAll(attendees);
        callback.onSuccess();
        String info = conferenceJson(room);
        String users = users(changed);
        toUsers(told, manager -> manager.onScheduleAttendeesChanged(info, add ? "[]" : users, add ? users : "[]"));
    }

    /** Copies the fields the flag names (all for -1) from the JSON the manager sent. */
    private static void apply(Room room, JSONObject info, int flag) throws JSONException {
        Conference conference = conference(room);
        JSONObject basic = info.getJSONObject("basicRoomInfo");
        if (has(flag, ConferenceModifyFlag.ROOM_NAME)) {
            room.name = basic.optString("roomName", room.roomId);
        }
        if (has(flag, ConferenceModifyFlag.DISABLE_MESSAGE)) {
            room.messageDisabled = basic.optBoolean("messageDisable");
        }
        if (has(flag, ConferenceModifyFlag.DISABLE_CAMERA)) {
            room.cameraDisabled = basic.optBoolean("cameraDisable");
        }
        if (has(flag, ConferenceModifyFlag.DISABLE_MICROPHONE)) {
            room.microphoneDisabled = basic.optBoolean("microphoneDisable");
        }
        if (has(flag, ConferenceModifyFlag.DISABLE_SCREEN_SHARING)) {
            room.screenShareDisabled = basic.optBoolean("screenShareDisable");
        }
        if (has(flag, ConferenceModifyFlag.PASSWORD)) {
            room.password = basic.optString("password");
        }
        if (has(flag, ConferenceModifyFlag.REMINDER_SECONDS_BEFORE_START)) {
            conference.reminderSeconds = info.getInt("reminderSecondsBeforeStart");
        }
        if (has(flag, ConferenceModifyFlag.SCHEDULE_START_TIME)) {
            conference.startTime = info.getLong("scheduleStartTime");
        }
        if (has(flag, ConferenceModifyFlag.SCHEDULE_END_TIME)) {
            conference.endTime = info.getLong("scheduleEndTime");
        }
    }

    private static boolean has(int flag, ConferenceModifyFlag modifyFlag) {
        return (flag & modifyFlag.getValue()) != 0;
    }

    private static Conference conference(Room room) {
        return (Conference) room.extra.get(CONFERENCE);
    }

    /** The conference's room, or null after telling the callback that there is none. */
    private static Room conferenceRoom(String conferenceId, TUIConferenceListManagerJni.ActionCallback callback) {
        Room room = NativeEngineState.room(conferenceId);
        if (room == null || conference(room) == null) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "conference does not exist");
            return null;
        }
        return room;
    }

    private static String conferenceJson(Room room) {
        Conference conference = conference(room);
        return ExtensionNatives.json("scheduleStartTime", conference.startTime, "scheduleEndTime", conference.endTime,
                "reminderSecondsBeforeStart", conference.reminderSeconds, "status", conference.status,
                "scheduleAttendees", new JSONArray(conference.attendees),
                "basicRoomInfo", ExtensionNatives.roomJson(room)).toString();
    }

    private static String users(Collection<String> userIds) {
        JSONArray users = new JSONArray();
        for (String userId : userIds) {
            users.put(ExtensionNatives.userJson(userId));
        }
        return users.toString();
    }

    private static void toUsers(Collection<String> userIds, Consumer<TUIConferenceListManagerJni> event) {
        ExtensionNatives.notify(ExtensionNatives.ofUsers(userIds), OBSERVER,
                manager -> event.accept((TUIConferenceListManagerJni) manager));
    }
}
