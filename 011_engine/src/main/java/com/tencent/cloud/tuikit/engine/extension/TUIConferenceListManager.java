/*
 * Declares the scheduled conference API as abstract methods over conference IDs, with
 * ConferenceInfo as the shared record, int-valued enums for status, modification and cancel
 * reason, paged result types, callbacks and an observer. Updates send a ConferenceInfo together
 * with a list of ConferenceModifyFlag naming which fields changed. Listing conferences filters by
 * a list of ConferenceStatus and, like listing attendees, pages with a cursor string and a count
 * whose result carries a cursor back. Status and cancel reason convert back from int through
 * fromInt with a default fallback.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 预定会议
 */
public abstract class TUIConferenceListManager {

    public abstract void addObserver(Observer observer);

    public abstract void removeObserver(Observer observer);

    public abstract void scheduleConference(ConferenceInfo conferenceInfo, TUIRoomDefine.ActionCallback callback);

    public abstract void cancelConference(String conferenceId, TUIRoomDefine.ActionCallback callback);

    public abstract void fetchConferenceInfo(String conferenceId, FetchConferenceInfoCallback callback);

    /**
     * Each flag is a distinct bit, so a list such as ROOM_NAME and PASSWORD maps to 0x01 | 0x20 =
     * 0x21 when combined into one int.
     */
    public abstract void updateConferenceInfo(ConferenceInfo conferenceInfo, List<ConferenceModifyFlag> modifyFlagList,
                                              TUIRoomDefine.ActionCallback callback);

    /**
     * The status filter is a list of enums; since NONE is 0 it adds no bit when statuses are
     * combined.
     */
    public abstract void fetchScheduledConferenceList(List<ConferenceStatus> statusFilter, String cursor, int count,
                                                      FetchScheduledConferenceListCallback callback);

    /**
     * ScheduledAttendeesResult carries totalAttendeeCount alongside the page of attendees and its
     * cursor.
     */
    public abstract void fetchAttendeeList(String conferenceId, String cursor, int count,
                                           FetchScheduledAttendeesCallback callback);

    public abstract void addAttendeesByAdmin(String conferenceId, List<String> userIdList,
                                             TUIRoomDefine.ActionCallback callback);

    public abstract void removeAttendeesByAdmin(String conferenceId, List<String> userIdList,
                                                TUIRoomDefine.ActionCallback callback);

    public abstract void transferConferenceOwner(String conferenceId, String userId,
                                                 TUIRoomDefine.ActionCallback callback);

    /**
     * 预定会议信息；时间单位为毫秒
     */
    public static class ConferenceInfo {
        public long                   scheduleStartTime;
        public long                   scheduleEndTime;
        public int                    reminderSecondsBeforeStart;
        /**
         * These defaults mean a new ConferenceInfo holds an empty attendee list, status NONE and a
         * fresh RoomInfo rather than nulls.
         */
        public List<String>           scheduleAttendees = new ArrayList<>();
        public ConferenceStatus       status            = ConferenceStatus.NONE;
        public TUIRoomDefine.RoomInfo basicRoomInfo     = new TUIRoomDefine.RoomInfo();
    }

    /**
     * 会议状态；可按位组合为查询条件
     */
    public enum ConferenceStatus {
        NONE(0),
        NOT_STARTED(1);

        int mValue;

        ConferenceStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear scan over the int values: fromInt(1) gives NOT_STARTED, and any value no constant
         * carries, such as 2, gives NONE.
         */
        public static ConferenceStatus fromInt(int value) {
            for (ConferenceStatus status : ConferenceStatus.values()) {
                if (status.mValue == value) {
                    return status;
                }
            }
            return NONE;
        }
    }

    /**
     * 会议信息修改标记；可按位组合
     */
    public enum ConferenceModifyFlag {
        /**
         * The nine flags take bits 0 through 8, from 0x01 up to 0x100, so all of them together
         * make 0x1FF.
         */
        ROOM_NAME(0x01),
        DISABLE_MESSAGE(0x02),
        DISABLE_CAMERA(0x04),
        DISABLE_MICROPHONE(0x08),
        DISABLE_SCREEN_SHARING(0x10),
        PASSWORD(0x20),
        REMINDER_SECONDS_BEFORE_START(0x40),
        SCHEDULE_START_TIME(0x80),
        SCHEDULE_END_TIME(0x100);

        /**
         * Unlike the other enums here this one has no fromInt; getValue is its only int
         * conversion.
         */
        int mValue;

        ConferenceModifyFlag(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 会议取消原因
     */
    public enum ConferenceCancelReason {
        CANCELLED_BY_OWNER(0);

        int mValue;

        ConferenceCancelReason(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * CANCELLED_BY_OWNER is the only constant, so every input, matched or not, returns it.
         */
        public static ConferenceCancelReason fromInt(int value) {
            for (ConferenceCancelReason reason : ConferenceCancelReason.values()) {
                if (reason.mValue == value) {
                    return reason;
                }
            }
            return CANCELLED_BY_OWNER;
        }
    }

    public static class ScheduledConferenceListResult {
        public String               cursor;
        public List<ConferenceInfo> conferenceInfoList;
    }

    public static class ScheduledAttendeesResult {
        public String                       cursor;
        public int                          totalAttendeeCount;
        public List<TUIRoomDefine.UserInfo> scheduleAttendees;
    }

    public interface FetchConferenceInfoCallback {
        void onSuccess(ConferenceInfo conferenceInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface FetchScheduledConferenceListCallback {
        void onSuccess(ScheduledConferenceListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface FetchScheduledAttendeesCallback {
        void onSuccess(ScheduledAttendeesResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * Several hooks come in pairs, one taking a ConferenceInfo and one taking a room ID string,
     * such as onConferenceDidCancelled and onConferenceCancelled; each has its own empty body, so
     * overriding one does not receive calls made to its partner.
     */
    public static abstract class Observer {
        public void onConferenceScheduled(ConferenceInfo conferenceInfo) {
        }

        public void onConferenceWillStart(ConferenceInfo conferenceInfo) {
        }

        public void onConferenceDidCancelled(ConferenceInfo conferenceInfo, ConferenceCancelReason reason,
                                             TUIRoomDefine.UserInfo operateUser) {
        }

        public void onConferenceCancelled(String roomId, ConferenceCancelReason reason,
                                          TUIRoomDefine.UserInfo operateUser) {
        }

        public void onConferenceInfoChanged(ConferenceInfo conferenceInfo, List<ConferenceModifyFlag> modifyFlagList) {
        }

        /**
         * Both the users who left and those who joined arrive in one call.
         */
        public void onScheduleAttendeesUpdated(ConferenceInfo conferenceInfo, List<TUIRoomDefine.UserInfo> leftUsers,
                                               List<TUIRoomDefine.UserInfo> joinedUsers) {
        }

        public void onScheduleAttendeesChanged(String roomId, List<TUIRoomDefine.UserInfo> leftUsers,
                                               List<TUIRoomDefine.UserInfo> joinedUsers) {
        }

        public void onConferenceStatusUpdated(ConferenceInfo conferenceInfo, ConferenceStatus status) {
        }

        public void onConferenceStatusChanged(String roomId, ConferenceStatus status) {
        }

        /**
         * Gives the new owner first and the old owner second.
         */
        public void onConferenceOwnerChanged(ConferenceInfo conferenceInfo, TUIRoomDefine.UserInfo newOwner,
                                             TUIRoomDefine.UserInfo oldOwner) {
        }
    }
}
