/*
 * Declares the battle API between hosts as abstract methods keyed by battle ID strings: request,
 * cancel a request, accept, reject and exit. The data classes describe a battle's config, its
 * users with scores, and its timing and participants. A request succeeds with the BattleInfo and a
 * map of one BattleCode per invited user; both enums carry explicit ints and convert back through
 * fromInt with a default. The Observer's hooks cover the battle's start and end, users joining and
 * leaving, score updates and each stage of a request.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;
import java.util.Map;

/**
 * 主播 PK
 */
public abstract class TUILiveBattleManager {

    public abstract void addObserver(Observer observer);

    public abstract void removeObserver(Observer observer);

    /**
     * 发起 PK
     *
     * @param config        PK 配置
     * @param userIdList    被邀请的主播列表
     * @param timeoutSecond 超时时间（秒）
     * @param callback      PK 信息与每个主播的请求结果
     */
    public abstract void requestBattle(BattleConfig config, List<String> userIdList, int timeoutSecond,
                                       BattleRequestCallback callback);

    public abstract void cancelBattleRequest(String battleId, List<String> userIdList,
                                             TUIRoomDefine.ActionCallback callback);

    public abstract void acceptBattle(String battleId, TUIRoomDefine.ActionCallback callback);

    public abstract void rejectBattle(String battleId, TUIRoomDefine.ActionCallback callback);

    public abstract void exitBattle(String battleId, TUIRoomDefine.ActionCallback callback);

    public static class BattleConfig {
        public int     duration;
        /**
         * Defaults make needResponse true and extensionInfo an empty string rather than null.
         */
        public boolean needResponse = true;
        public String  extensionInfo = "";
    }

    public static class BattleUser {
        public String roomId;
        public String userId;
        public String userName;
        public String avatarUrl;
        public int    score;
    }

    public static class BattleInfo {
        public String           battleId;
        /**
         * config starts as a new BattleConfig and so is not null on a fresh BattleInfo, while
         * inviter and inviteeList start null.
         */
        public BattleConfig     config = new BattleConfig();
        public long             startTime;
        public long             endTime;
        public BattleUser       inviter;
        public List<BattleUser> inviteeList;
    }

    /**
     * 向单个主播发起 PK 请求的结果
     */
    public enum BattleCode {
        /**
         * UNKNOWN has value -1 but ordinal 0, so ordinal() and getValue() differ for every
         * constant here.
         */
        UNKNOWN(-1),
        SUCCESS(0),
        ROOM_NOT_EXIST(1);

        int mValue;

        BattleCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * fromInt(1) gives ROOM_NOT_EXIST, and an unmatched value such as 9 falls back to UNKNOWN.
         */
        public static BattleCode fromInt(int value) {
            for (BattleCode code : BattleCode.values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * PK 结束原因
     */
    public enum BattleStoppedReason {
        TIME_OVER(0),
        OTHER_EXIT(1);

        int mValue;

        BattleStoppedReason(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unmatched values fall back to TIME_OVER: fromInt(1) gives OTHER_EXIT, fromInt(5) gives
         * TIME_OVER.
         */
        public static BattleStoppedReason fromInt(int value) {
            for (BattleStoppedReason reason : BattleStoppedReason.values()) {
                if (reason.mValue == value) {
                    return reason;
                }
            }
            return TIME_OVER;
        }
    }

    public interface BattleRequestCallback {
        void onSuccess(BattleInfo battleInfo, Map<String, BattleCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    public static abstract class Observer {
        public void onBattleStarted(BattleInfo battleInfo) {
        }

        public void onBattleEnded(BattleInfo battleInfo, BattleStoppedReason reason) {
        }

        public void onUserJoinBattle(String battleId, BattleUser battleUser) {
        }

        public void onUserExitBattle(String battleId, BattleUser battleUser) {
        }

        /**
         * Receives the whole user list, each BattleUser carrying its own score, rather than a
         * single changed user.
         */
        public void onBattleScoreChanged(String battleId, List<BattleUser> battleUserList) {
        }

        /**
         * The five request hooks share one shape: the BattleInfo plus the inviter and the invitee.
         */
        public void onBattleRequestReceived(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestCancelled(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestTimeout(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestAccept(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestReject(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }
    }
}
