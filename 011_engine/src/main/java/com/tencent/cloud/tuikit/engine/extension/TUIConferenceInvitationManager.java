/*
 * Declares the conference invitation API as abstract methods, plus the types they exchange:
 * invitation data, per-user result codes, rejection reasons, callbacks and an observer. Inviting
 * reports one InvitationCode per user in a map, and listing invitations pages with a cursor string
 * and a count, the result carrying a cursor of its own. Both enums carry an explicit int value and
 * turn an int back through fromInt, which falls back to a default constant when no value matches.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;
import java.util.Map;

/**
 * 会议邀请
 */
public abstract class TUIConferenceInvitationManager {

    public abstract void addObserver(Observer observer);

    public abstract void removeObserver(Observer observer);

    /**
     * 邀请用户进入会议
     *
     * @param conferenceId 会议号
     * @param userIdList   被邀请的用户列表
     * @param timeout      超时时间（秒）
     * @param extension    扩展信息
     * @param callback     每个用户的邀请结果
     */
    public abstract void inviteUsers(String conferenceId, List<String> userIdList, int timeout, String extension,
                                     InviteUsersCallback callback);

    public abstract void cancelInvitation(String conferenceId, List<String> userIdList,
                                          TUIRoomDefine.ActionCallback callback);

    public abstract void accept(String conferenceId, TUIRoomDefine.ActionCallback callback);

    public abstract void reject(String conferenceId, RejectedReason reason, TUIRoomDefine.ActionCallback callback);

    /**
     * The result returns a cursor string next to the invitation list.
     */
    public abstract void getInvitationList(String conferenceId, String cursor, int count,
                                           GetInvitationListCallback callback);

    public static class Invitation {
        public TUIRoomDefine.UserInfo inviter;
        public TUIRoomDefine.UserInfo invitee;
    }

    public static class InvitationListResult {
        public String           cursor;
        public List<Invitation> invitationList;
    }

    /**
     * 邀请单个用户的结果
     */
    public enum InvitationCode {
        /**
         * Each constant's int is fixed explicitly; fromInt matches on it, not on ordinal position.
         */
        SUCCESS(0),
        ALREADY_IN_INVITATION_LIST(1),
        ALREADY_IN_CONFERENCE(2);

        int mValue;

        InvitationCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Scans values() for a matching int: fromInt(2) gives ALREADY_IN_CONFERENCE, while any
         * value no constant carries, such as 5, gives SUCCESS.
         */
        public static InvitationCode fromInt(int value) {
            for (InvitationCode code : InvitationCode.values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return SUCCESS;
        }
    }

    /**
     * 拒绝邀请的原因
     */
    public enum RejectedReason {
        REJECT_TO_ENTER(0),
        IN_OTHER_CONFERENCE(1);

        int mValue;

        RejectedReason(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Same scan as InvitationCode.fromInt: fromInt(1) gives IN_OTHER_CONFERENCE, and an
         * unmatched value such as -1 gives REJECT_TO_ENTER.
         */
        public static RejectedReason fromInt(int value) {
            for (RejectedReason reason : RejectedReason.values()) {
                if (reason.mValue == value) {
                    return reason;
                }
            }
            return REJECT_TO_ENTER;
        }
    }

    /**
     * onSuccess hands back the whole per-user map at once rather than one call per user.
     */
    public interface InviteUsersCallback {
        void onSuccess(Map<String, InvitationCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetInvitationListCallback {
        void onSuccess(InvitationListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * Every hook has an empty body, and each receives the RoomInfo along with the Invitation
     * naming inviter and invitee.
     */
    public static abstract class Observer {
        public void onReceiveInvitation(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation, String extensionInfo) {
        }

        public void onInvitationCancelled(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation) {
        }

        public void onInvitationAccepted(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation) {
        }

        public void onInvitationRejected(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation, RejectedReason reason) {
        }
    }
}
