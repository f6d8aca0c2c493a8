/*
 * Connects Java callers of a conference-list manager to a native object reached through a long
 * handle passed to the constructor. Outgoing requests first check that the handle is nonzero. They
 * then encode conference data as JSON strings and flag lists as integer bitmasks, and pass small
 * wrapper callback objects that native code calls back later. Incoming native events arrive as
 * JSON strings on the @CalledByNative methods, are parsed into ConferenceInfo and UserInfo
 * objects, and are sent to every registered observer. Static factory methods let native code build
 * the paged result objects that the fetch callbacks then deliver.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;
import com.tencent.liteav.base.util.LiteavLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only the native handle and an observer list. The handle is assigned once in the
 * constructor and never changed, so whether the native side is usable is fixed for the life of the
 * instance.
 */
@JNINamespace("tuikit::extension")
public class TUIConferenceListManagerJni {
    private static final String                                          TAG                = "TUIConferenceListManagerJni";
    /**
     * Zero means there is no native object. Every request method then reports FAILED through its
     * callback without touching native code, and no event observer is registered.
     */
    private              long                                            mNativeTUIConferenceListManagerJni;
    /**
     * Copy-on-write, so observers can be added or removed from any thread, even while an event is
     * being dispatched, without a ConcurrentModificationException.
     */
    private final        List<TUIConferenceListManager.Observer> mObserverList      = new CopyOnWriteArrayList<>();


    public TUIConferenceListManagerJni(long nativeConferenceListManagerJni) {
        mNativeTUIConferenceListManagerJni = nativeConferenceListManagerJni;
        if (mNativeTUIConferenceListManagerJni != 0) {
            nativeSetObserver(mNativeTUIConferenceListManagerJni, this);
        }
    }

    /**
     * Null and duplicate observers are ignored, so each observer receives each event once.
     * Notification order follows registration order.
     */
    public void addObserver(TUIConferenceListManager.Observer observer) {
        if (observer == null || mObserverList.contains(observer)) {
            return;
        }

        mObserverList.add(observer);
    }

    /**
     * Removing an observer that was never added leaves the list unchanged.
     */
    public void removeObserver(TUIConferenceListManager.Observer observer) {
        if (observer == null) {
            return;
        }

        mObserverList.remove(observer);
    }

    /**
     * The result reaches the caller asynchronously through the ActionCallback wrapper. Only a JSON
     * encoding failure is reported synchronously, from the catch block.
     */
    public void scheduleConference(TUIConferenceListManager.ConferenceInfo conferenceInfo, TUIRoomDefine.ActionCallback callback) {
        if (isConferenceListManagerNull(callback)) {
            return;
        }
        try {
            String conferenceInfoStr = convertConferenceInfoToJSON(conferenceInfo).toString();
            nativeScheduleConference(mNativeTUIConferenceListManagerJni, conferenceInfoStr, new ActionCallback(callback));
        } catch (JSONException e) {
            callback.onError(TUICommonDefine.Error.FAILED, "conferenceInfo convert error");
        }
    }

    /**
     * The conference id is passed through unchecked; any validation happens on the native side.
     */
    public void cancelConference(String conferenceId, TUIRoomDefine.ActionCallback callback) {
        if (isConferenceListManagerNull(callback)) {
            return;
        }
        nativeCancelConference(mNativeTUIConferenceListManagerJni, conferenceId, new ActionCallback(callback));
    }

    /**
     * Repeats the zero-handle check inline because isConferenceListManagerNull only accepts an
     * ActionCallback. The conference arrives later as a JSON string and is parsed in
     * FetchConferenceInfoCallback.onSuccess.
     */
    public void fetchConferenceInfo(String conferenceId, TUIConferenceListManager.FetchConferenceInfoCallback callback) {
        if (mNativeTUIConferenceListManagerJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "conferenceListManager is null");
            }
            return;
        }
        nativeFetchConferenceInfo(mNativeTUIConferenceListManagerJni, conferenceId, new FetchConferenceInfoCallback(callback));
    }

    public void updateConferenceInfo(TUIConferenceListManager.ConferenceInfo conferenceInfo, List<TUIConferenceListManager.ConferenceModifyFlag> modifyFlagList, TUIRoomDefine.ActionCallback callback) {
        if (isConferenceListManagerNull(callback)) {
            return;
        }
        // A null list is rejected with INVALID_PARAMETER before any encoding. An empty list passes
        // and produces a mask of 0.
        if (modifyFlagList == null) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER, "modifyFlagList is null");
            return;
        }
        // Flag values are ORed into one mask, so listing the same flag twice gives the same mask
        // as listing it once. Order in the list does not matter either.
        int flag = 0;
        for (TUIConferenceListManager.ConferenceModifyFlag conferenceModifyFlag : modifyFlagList) {
            flag |= conferenceModifyFlag.getValue();
        }
        try {
            String conferenceInfoStr = convertConferenceInfoToJSON(conferenceInfo).toString();
            nativeUpdateConferenceInfo(mNativeTUIConferenceListManagerJni, conferenceInfoStr, flag, new ActionCallback(callback));
        } catch (JSONException e) {
            callback.onError(TUICommonDefine.Error.FAILED, "conferenceInfo convert error");
        }
    }

    /**
     * Statuses are combined into a bitmask in the same way as the modify flags. The cursor and
     * count are passed straight to native code for paging, and the page comes back through
     * createConferenceListResult.
     */
    public void fetchScheduledConferenceList(List<TUIConferenceListManager.ConferenceStatus> statusFilter, String cursor, int count, TUIConferenceListManager.FetchScheduledConferenceListCallback callback) {
        if (mNativeTUIConferenceListManagerJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "conferenceListManager is null");
            }
            return;
        }
        int status = 0;
        for (TUIConferenceListManager.ConferenceStatus conferenceStatus : statusFilter) {
            status |= conferenceStatus.getValue();
        }
        nativeFetchScheduledConferenceList(mNativeTUIConferenceListManagerJni, status, cursor, count, new FetchScheduledConferenceListCallback(callback));
    }

    /**
     * Pages through the attendees of one conference. Native code builds each page with
     * createAttendeesResult and hands it to the wrapper callback.
     */
    public void fetchAttendeeList(String conferenceId, String cursor, int count, TUIConferenceListManager.FetchScheduledAttendeesCallback callback) {
        if (mNativeTUIConferenceListManagerJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "conferenceListManager is null");
            }
            return;
        }
        nativeFetchAttendeeList(mNativeTUIConferenceListManagerJni, conferenceId, cursor, count, new FetchScheduledAttendeesCallback(callback));
    }

    /**
     * The list is copied into a String array for the JNI call. An empty list sends an empty array.
     */
    public void addAttendeesByAdmin(String conferenceId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        if (isConferenceListManagerNull(callback)) {
            return;
        }
        nativeAddAttendeesByAdmin(mNativeTUIConferenceListManagerJni, conferenceId, userIdList.toArray(new String[0]), new ActionCallback(callback));
    }

    /**
     * Mirrors addAttendeesByAdmin, with the same list-to-array conversion.
     */
    public void removeAttendeesByAdmin(String conferenceId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        if (isConferenceListManagerNull(callback)) {
            return;
        }
        nativeRemoveAttendeesByAdmin(mNativeTUIConferenceListManagerJni, conferenceId, userIdList.toArray(new String[0]), new ActionCallback(callback));
    }

    /**
     * Only the ids are sent here. Observers learn of the result later through
     * onConferenceOwnerChanged.
     */
    public void transferConferenceOwner(String conferenceId, String userId, TUIRoomDefine.ActionCallback callback) {
        if (isConferenceListManagerNull(callback)) {
            return;
        }
        nativeTransferConferenceOwner(mNativeTUIConferenceListManagerJni, conferenceId, userId, new ActionCallback(callback));
    }

    /**
     * All native methods are static and take the handle explicitly, so they can only act on the
     * object this instance was built with.
     */
    private static native void nativeSetObserver(long nativeObject, Object observer);

    private static native void nativeScheduleConference(long nativeObject, String conferenceInfoStr, ActionCallback callback);

    private static native void nativeCancelConference(long nativeObject, String conferenceId, ActionCallback callback);

    private static native void nativeFetchConferenceInfo(long nativeObject, String conferenceId, FetchConferenceInfoCallback callback);

    private static native void nativeUpdateConferenceInfo(long nativeObject, String conferenceInfoStr, int flag, ActionCallback callback);

    private static native void nativeFetchScheduledConferenceList(long nativeObject, int status, String cursor, int count, FetchScheduledConferenceListCallback callback);

    private static native void nativeFetchAttendeeList(long nativeObject, String conferenceId, String cursor, int count, FetchScheduledAttendeesCallback callback);

    private static native void nativeAddAttendeesByAdmin(long nativeObject, String conferenceId, String[] userIdList, ActionCallback callback);

    private static native void nativeRemoveAttendeesByAdmin(long nativeObject, String conferenceId, String[] userIdList, ActionCallback callback);

    private static native void nativeTransferConferenceOwner(long nativeObject, String conferenceId, String userId, ActionCallback callback);

    /**
     * convertToConferenceInfo runs inside the loop, so every observer gets its own freshly parsed
     * object. A parse failure yields a default ConferenceInfo instead of throwing into native
     * code.
     */
    @CalledByNative
    public void onConferenceScheduled(String conferenceInfoStr) {
        for (TUIConferenceListManager.Observer observer : copyOnReadListeners()) {
            observer.onConferenceScheduled(convertToConferenceInfo(conferenceInfoStr));
        }
    }

    @CalledByNative
    public void onConferenceWillStart(String conferenceInfoStr) {
        for (TUIConferenceListManager.Observer observer : copyOnReadListeners()) {
            observer.onConferenceWillStart(convertToConferenceInfo(conferenceInfoStr));
        }
    }

    /**
     * Everything is parsed once before the loop, so all observers share the same objects. An
     * unknown reason code is mapped by ConferenceCancelReason.fromInt.
     */
    @CalledByNative
    public void onConferenceCancelled(String conferenceInfoStr, int reason, String operateUserStr) {
        TUIConferenceListManager.ConferenceInfo conferenceInfo = convertToConferenceInfo(conferenceInfoStr);
        TUIRoomDefine.UserInfo                  userInfo       = convertToUserInfo(operateUserStr);
        TUIConferenceListManager.ConferenceCancelReason cancelReason = TUIConferenceListManager.ConferenceCancelReason.fromInt(reason);

        for (TUIConferenceListManager.Observer observer : copyOnReadListeners()) {
            // Each observer receives two notifications per event: first the one carrying the full
            // ConferenceInfo, then the one carrying only the room id.
            observer.onConferenceDidCancelled(conferenceInfo, cancelReason, userInfo);
            observer.onConferenceCancelled(conferenceInfo.basicRoomInfo.roomId, cancelReason, userInfo);
        }
    }

    /**
     * Decodes the bitmask back into a list, always in the fixed order of the checks below,
     * whatever order the bits are in. Bits that match none of the listed flags are dropped. For
     * example, a mask with only the PASSWORD and ROOM_NAME bits set yields [ROOM_NAME, PASSWORD].
     */
    @CalledByNative
    public void onConferenceInfoChanged(String conferenceInfoStr, int modifyFlag) {
        List<TUIConferenceListManager.ConferenceModifyFlag> modifyFlagList = new ArrayList<>();
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.ROOM_NAME.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.ROOM_NAME);
        }
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.DISABLE_MESSAGE.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.DISABLE_MESSAGE);
        }
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.DISABLE_CAMERA.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.DISABLE_CAMERA);
        }
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.DISABLE_MICROPHONE.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.DISABLE_MICROPHONE);
        }
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.DISABLE_SCREEN_SHARING.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.DISABLE_SCREEN_SHARING);
        }
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.PASSWORD.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.PASSWORD);
        }
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.REMINDER_SECONDS_BEFORE_START.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.REMINDER_SECONDS_BEFORE_START);
        }
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.SCHEDULE_START_TIME.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.SCHEDULE_START_TIME);
        }
        if ((modifyFlag & TUIConferenceListManager.ConferenceModifyFlag.SCHEDULE_END_TIME.getValue()) != 0) {
            modifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.SCHEDULE_END_TIME);
        }
        // The decoded flag list is shared by all observers, but the ConferenceInfo is parsed again
        // for each observer.
        for (TUIConferenceListManager.Observer observer : copyOnReadListeners()) {
            observer.onConferenceInfoChanged(convertToConferenceInfo(conferenceInfoStr), modifyFlagList);
        }
    }

    /**
     * Parses once before dispatch. A malformed left or joined list becomes an empty list, so
     * observers always receive non-null lists.
     */
    @CalledByNative
    public void onScheduleAttendeesChanged(String conferenceInfoStr, String leftUsersStr, String joinedUsersStr) {
        TUIConferenceListManager.ConferenceInfo conferenceInfo = convertToConferenceInfo(conferenceInfoStr);
        List<TUIRoomDefine.UserInfo>            leftUserList   = convertToUserInfoList(leftUsersStr);
        List<TUIRoomDefine.UserInfo>            joinedUserList = convertToUserInfoList(joinedUsersStr);

        for (TUIConferenceListManager.Observer observer : copyOnReadListeners()) {
            observer.onScheduleAttendeesUpdated(conferenceInfo, leftUserList, joinedUserList);
            // As with cancellation, the full-info callback comes before the roomId-only callback
            // for each observer.
            observer.onScheduleAttendeesChanged(conferenceInfo.basicRoomInfo.roomId, leftUserList, joinedUserList);
        }
    }

    /**
     * The raw status is mapped through ConferenceStatus.fromInt once and reused for both callbacks
     * on every observer.
     */
    @CalledByNative
    public void onConferenceStatusChanged(String conferenceInfoStr, int status) {
        TUIConferenceListManager.ConferenceInfo conferenceInfo = convertToConferenceInfo(conferenceInfoStr);
        TUIConferenceListManager.ConferenceStatus conferenceStatus = TUIConferenceListManager.ConferenceStatus.fromInt(status);

        for (TUIConferenceListManager.Observer observer : copyOnReadListeners()) {
            observer.onConferenceStatusUpdated(conferenceInfo, conferenceStatus);
            observer.onConferenceStatusChanged(conferenceInfo.basicRoomInfo.roomId, conferenceStatus);
        }
    }

    /**
     * Unlike the other events, owner changes are delivered through a single observer callback. A
     * malformed user string becomes a default UserInfo.
     */
    @CalledByNative
    public void onConferenceOwnerChanged(String conferenceInfoStr, String newOwnerStr, String oldOwnerStr) {
        TUIConferenceListManager.ConferenceInfo conferenceInfo = convertToConferenceInfo(conferenceInfoStr);
        TUIRoomDefine.UserInfo newOwner = convertToUserInfo(newOwnerStr);
        TUIRoomDefine.UserInfo oldOwner = convertToUserInfo(oldOwnerStr);

        for (TUIConferenceListManager.Observer observer : copyOnReadListeners()) {
            observer.onConferenceOwnerChanged(conferenceInfo, newOwner, oldOwner);
        }
    }

    /**
     * Native code keeps this wrapper and calls onSuccess or onError on it by name. A null caller
     * callback is tolerated, so the result is silently dropped.
     */
    static class ActionCallback {
        private TUIRoomDefine.ActionCallback mCallback;

        public ActionCallback(TUIRoomDefine.ActionCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("ActionCallback")
        public void onSuccess() {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @CalledByNative("ActionCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                // Native error codes are plain ints and are mapped to TUICommonDefine.Error here
                // before reaching the caller.
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * The result object is already built on the Java side by createAttendeesResult, so this
     * wrapper only forwards it.
     */
    static class FetchScheduledAttendeesCallback {
        private TUIConferenceListManager.FetchScheduledAttendeesCallback mCallback;

        public FetchScheduledAttendeesCallback(TUIConferenceListManager.FetchScheduledAttendeesCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("FetchScheduledAttendeesCallback")
        public void onSuccess(TUIConferenceListManager.ScheduledAttendeesResult result) {
            if (mCallback != null) {
                mCallback.onSuccess(result);
            }
        }

        @CalledByNative("FetchScheduledAttendeesCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Receives results built by createConferenceListResult and forwards them unchanged.
     */
    static class FetchScheduledConferenceListCallback {
        private TUIConferenceListManager.FetchScheduledConferenceListCallback mCallback;

        public FetchScheduledConferenceListCallback(TUIConferenceListManager.FetchScheduledConferenceListCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("FetchScheduledConferenceListCallback")
        public void onSuccess(TUIConferenceListManager.ScheduledConferenceListResult result) {
            if (mCallback != null) {
                mCallback.onSuccess(result);
            }
        }

        @CalledByNative("FetchScheduledConferenceListCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Unlike the other wrappers, this one receives raw JSON and parses it itself before calling
     * the caller's callback.
     */
    static class FetchConferenceInfoCallback {
        private TUIConferenceListManager.FetchConferenceInfoCallback mCallback;

        public FetchConferenceInfoCallback(TUIConferenceListManager.FetchConferenceInfoCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("FetchConferenceInfoCallback")
        public void onSuccess(String conferenceInfoStr) {
            if (mCallback != null) {
                // Parsing runs only when there is a callback to deliver to. If parsing throws
                // anything, the error is logged and the caller gets neither onSuccess nor onError.
                try {
                    mCallback.onSuccess(convertJSONToConferenceInfo(new JSONObject(conferenceInfoStr)));
                } catch (Exception e) {
                    LiteavLog.e(TAG, "FetchConferenceInfoCallback onSuccess failed, error: " + e);
                }
            }
        }

        @CalledByNative("FetchConferenceInfoCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Native code calls this to build an attendee page. A malformed user list only empties
     * scheduleAttendees; the cursor and total count are still kept.
     */
    @CalledByNative
    public static TUIConferenceListManager.ScheduledAttendeesResult createAttendeesResult(int totalCount, String cursor, String userInfoListStr) {
        TUIConferenceListManager.ScheduledAttendeesResult result = new TUIConferenceListManager.ScheduledAttendeesResult();
        result.cursor = cursor;
        result.totalAttendeeCount = totalCount;
        try {
            result.scheduleAttendees = convertJSONToUserInfoList(new JSONArray(userInfoListStr));
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
            result.scheduleAttendees = new ArrayList<>();
        }
        return result;
    }

    /**
     * Required keys are read with the throwing getters, so one missing or mistyped field fails the
     * whole conversion. Callers either catch and log the error or return a default object.
     */
    private static TUIConferenceListManager.ConferenceInfo convertJSONToConferenceInfo(JSONObject conferenceInfoObject) throws JSONException {
        TUIConferenceListManager.ConferenceInfo conferenceInfo = new TUIConferenceListManager.ConferenceInfo();
        // Times arrive in seconds and are kept in milliseconds
        conferenceInfo.scheduleStartTime = conferenceInfoObject.getLong("scheduleStartTime") * 1000;
        // Same seconds-to-milliseconds scaling as the start time; for example, 90 becomes 90000.
        conferenceInfo.scheduleEndTime = conferenceInfoObject.getLong("scheduleEndTime") * 1000;
        conferenceInfo.reminderSecondsBeforeStart = conferenceInfoObject.getInt("reminderSecondsBeforeStart");
        // Unknown status codes are left to ConferenceStatus.fromInt.
        conferenceInfo.status = TUIConferenceListManager.ConferenceStatus.fromInt(conferenceInfoObject.getInt("status"));
        conferenceInfo.scheduleAttendees = convertJSONToUserIdList(conferenceInfoObject.getJSONArray("scheduleAttendees"));

        TUIRoomDefine.RoomInfo roomInfo = new TUIRoomDefine.RoomInfo();
        JSONObject           roomInfoObject = conferenceInfoObject.getJSONObject("basicRoomInfo");
        roomInfo.roomId = roomInfoObject.getString("roomId");
        roomInfo.ownerId = roomInfoObject.getString("ownerId");
        roomInfo.ownerName = roomInfoObject.getString("ownerName");
        roomInfo.ownerAvatarUrl = roomInfoObject.getString("ownerAvatarUrl");
        roomInfo.roomType = TUIRoomDefine.RoomType.fromInt(roomInfoObject.getInt("roomType"));
        roomInfo.name = roomInfoObject.getString("roomName");
        roomInfo.isCameraDisableForAllUser = roomInfoObject.getBoolean("cameraDisable");
        roomInfo.isMicrophoneDisableForAllUser = roomInfoObject.getBoolean("microphoneDisable");
        roomInfo.isScreenShareDisableForAllUser = roomInfoObject.getBoolean("screenShareDisable");
        roomInfo.isMessageDisableForAllUser = roomInfoObject.getBoolean("messageDisable");
        roomInfo.isSeatEnabled = roomInfoObject.getBoolean("isSeatEnabled");
        roomInfo.seatMode = TUIRoomDefine.SeatMode.fromInt(roomInfoObject.getInt("seatMode"));
        roomInfo.maxSeatCount = roomInfoObject.getInt("maxSeatCount");
        // Password is the only optional key: optString does not throw when it is absent.
        roomInfo.password = roomInfoObject.optString("password");
        // createTime is scaled from seconds to milliseconds like the schedule times.
        roomInfo.createTime = roomInfoObject.getLong("createTime") * 1000;
        roomInfo.memberCount = roomInfoObject.getInt("roomMemberCount");
        conferenceInfo.basicRoomInfo = roomInfo;

        return conferenceInfo;
    }

    /**
     * Each element is read as a string and parsed again. This accepts both nested objects and
     * JSON-encoded strings, but one bad element fails the whole list.
     */
    private static List<TUIConferenceListManager.ConferenceInfo> convertJSONToConferenceList(JSONArray jsonArray) throws JSONException {
        List<TUIConferenceListManager.ConferenceInfo> conferenceInfoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            conferenceInfoList.add(convertJSONToConferenceInfo(new JSONObject(jsonArray.getString(i))));
        }
        return conferenceInfoList;
    }

    /**
     * Produces the JSON read by native schedule and update calls. Attendees are sent as plain
     * user-id strings, and basicRoomInfo is left out entirely when it is null.
     */
    private static JSONObject convertConferenceInfoToJSON(TUIConferenceListManager.ConferenceInfo conferenceInfo) throws JSONException {
        JSONObject conferenceInfoObject = new JSONObject();
        // Schedule times are sent in seconds
        conferenceInfoObject.put("scheduleStartTime", conferenceInfo.scheduleStartTime / 1000);
        // Integer division truncates, so sub-second parts are lost. For example, 90500 ms is sent
        // as 90.
        conferenceInfoObject.put("scheduleEndTime", conferenceInfo.scheduleEndTime / 1000);
        conferenceInfoObject.put("reminderSecondsBeforeStart", conferenceInfo.reminderSecondsBeforeStart);
        // Attendee ids keep their list order. An empty list still produces an empty
        // scheduleAttendees array.
        JSONArray attendeesArray = new JSONArray();
        for (String userId : conferenceInfo.scheduleAttendees) {
            attendeesArray.put(userId);
        }
        conferenceInfoObject.put("scheduleAttendees", attendeesArray);
        if (conferenceInfo.basicRoomInfo != null) {
            JSONObject roomInfoObject = new JSONObject();
            roomInfoObject.put("roomId", conferenceInfo.basicRoomInfo.roomId);
            roomInfoObject.put("ownerId", conferenceInfo.basicRoomInfo.ownerId);
            roomInfoObject.put("ownerName", conferenceInfo.basicRoomInfo.ownerName);
            roomInfoObject.put("ownerAvatarUrl", conferenceInfo.basicRoomInfo.ownerAvatarUrl);
            // Enums are sent as their integer values; the parsing side restores them with the
            // matching fromInt calls.
            roomInfoObject.put("roomType", conferenceInfo.basicRoomInfo.roomType.getValue());
            roomInfoObject.put("roomName", conferenceInfo.basicRoomInfo.name);
            roomInfoObject.put("cameraDisable", conferenceInfo.basicRoomInfo.isCameraDisableForAllUser);
            roomInfoObject.put("microphoneDisable", conferenceInfo.basicRoomInfo.isMicrophoneDisableForAllUser);
            roomInfoObject.put("screenShareDisable", conferenceInfo.basicRoomInfo.isScreenShareDisableForAllUser);
            roomInfoObject.put("messageDisable", conferenceInfo.basicRoomInfo.isMessageDisableForAllUser);
            roomInfoObject.put("isSeatEnabled", conferenceInfo.basicRoomInfo.isSeatEnabled);
            roomInfoObject.put("seatMode", conferenceInfo.basicRoomInfo.seatMode.getValue());
            roomInfoObject.put("maxSeatCount", conferenceInfo.basicRoomInfo.maxSeatCount);
            roomInfoObject.put("password", conferenceInfo.basicRoomInfo.password);
            // createTime is held in milliseconds and sent in seconds, like the schedule times.
            roomInfoObject.put("createTime", conferenceInfo.basicRoomInfo.createTime / 1000);
            roomInfoObject.put("roomMemberCount", conferenceInfo.basicRoomInfo.memberCount);
            conferenceInfoObject.put("basicRoomInfo", roomInfoObject);
        }
        return conferenceInfoObject;
    }

    /**
     * Uses the same read-as-string-then-parse approach as convertJSONToConferenceList, so one
     * malformed user fails the whole list.
     */
    private static List<TUIRoomDefine.UserInfo> convertJSONToUserInfoList(JSONArray jsonArray) throws JSONException {
        List<TUIRoomDefine.UserInfo> userInfoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            userInfoList.add(convertJSONToUserInfo(new JSONObject(jsonArray.getString(i))));
        }
        return userInfoList;
    }

    /**
     * Copies string elements in order, coercing each one through getString.
     */
    private static List<String> convertJSONToUserIdList(JSONArray jsonArray) throws JSONException {
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            userIdList.add(jsonArray.getString(i));
        }
        return userIdList;
    }

    /**
     * All nine keys are required, so a missing key throws JSONException. In the event path this
     * leads to a default UserInfo or an empty list.
     */
    private static TUIRoomDefine.UserInfo convertJSONToUserInfo(JSONObject jsonObject) throws JSONException {
        TUIRoomDefine.UserInfo userInfo = new TUIRoomDefine.UserInfo();
        userInfo.userId = jsonObject.getString("userId");
        userInfo.userName = jsonObject.getString("userName");
        userInfo.nameCard = jsonObject.getString("nameCard");
        userInfo.avatarUrl = jsonObject.getString("avatarUrl");
        userInfo.userRole = TUIRoomDefine.Role.fromInt(jsonObject.getInt("userRole"));
        userInfo.hasAudioStream = jsonObject.getBoolean("hasAudioStream");
        userInfo.hasVideoStream = jsonObject.getBoolean("hasVideoStream");
        userInfo.hasScreenStream = jsonObject.getBoolean("hasScreenStream");
        userInfo.isMessageDisabled = jsonObject.getBoolean("isMessageDisabled");
        return userInfo;
    }

    /**
     * Native code calls this to build a conference-list page. Malformed JSON leaves an empty
     * conferenceInfoList but keeps the cursor, so paging can continue.
     */
    @CalledByNative
    public static TUIConferenceListManager.ScheduledConferenceListResult createConferenceListResult(String cursor, String conferenceListStr) {
        TUIConferenceListManager.ScheduledConferenceListResult result = new TUIConferenceListManager.ScheduledConferenceListResult();
        result.cursor = cursor;
        try {
            result.conferenceInfoList = convertJSONToConferenceList(new JSONArray(conferenceListStr));
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
            result.conferenceInfoList = new ArrayList<>();
        }
        return result;
    }

    /**
     * Takes a snapshot before dispatch, so observers added or removed during an event only affect
     * later events.
     */
    private List<TUIConferenceListManager.Observer> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    /**
     * Never returns null: on a parse error it logs and returns a freshly constructed default
     * ConferenceInfo.
     */
    private TUIConferenceListManager.ConferenceInfo convertToConferenceInfo(String jsonStr) {
        TUIConferenceListManager.ConferenceInfo conferenceInfo;
        try {
            conferenceInfo = convertJSONToConferenceInfo(new JSONObject(jsonStr));
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
            conferenceInfo = new TUIConferenceListManager.ConferenceInfo();
        }
        return conferenceInfo;
    }

    /**
     * Never returns null: on a parse error it logs and returns a default UserInfo.
     */
    private TUIRoomDefine.UserInfo convertToUserInfo(String jsonStr) {
        TUIRoomDefine.UserInfo userInfo;
        try {
            userInfo = convertJSONToUserInfo(new JSONObject(jsonStr));
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
            userInfo = new TUIRoomDefine.UserInfo();
        }
        return userInfo;
    }

    /**
     * Never returns null: on a parse error it logs and returns an empty list.
     */
    private List<TUIRoomDefine.UserInfo> convertToUserInfoList(String jsonStr) {
        List<TUIRoomDefine.UserInfo> userInfoList;
        try {
            userInfoList = convertJSONToUserInfoList(new JSONArray(jsonStr));
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
            userInfoList = new ArrayList<>();
        }
        return userInfoList;
    }

    /**
     * Returns true when there is no native object, after reporting FAILED to the callback if one
     * is given. Callers must return as soon as it is true, so native methods are never called with
     * a zero handle.
     */
    private boolean isConferenceListManagerNull(TUIRoomDefine.ActionCallback callback) {
        if (mNativeTUIConferenceListManagerJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "conferenceListManager is null");
            }
            return true;
        }
        return false;
    }
}
