package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

/**
 * 直播列表管理
 */
public abstract class TUILiveListManager {

    /**
     * 设置直播列表信息
     *
     * @param liveInfo       直播列表信息，包括活动状态、封面图、背景图、分类列表和公共可见设置
     * @param modifyFlagList 需要修改直播的哪些字段，{@link LiveModifyFlag}
     * @param callback       结果回调
     */
    public abstract void setLiveInfo(LiveInfo liveInfo, List<LiveModifyFlag> modifyFlagList, TUIRoomDefine.ActionCallback callback);

    /**
     * 获取特定直播间信息
     *
     * @param roomId   房间号
     * @param callback 结果回调
     */
    public abstract void getLiveInfo(String roomId, LiveInfoCallback callback);

    /**
     * 拉取直播间列表
     *
     * @param cursor   分页拉取标志，后续分页使用 {@link LiveInfoListResult#cursor}
     * @param count    单次拉取的个数
     * @param callback 结果回调
     */
    public abstract void fetchLiveList(String cursor, int count, LiveInfoListCallback callback);

    /**
     * 预加载房间的远端视频流
     *
     * @param roomId    房间号
     * @param enableAudio 是否渲染该流的音频
     * @param videoView 渲染该视频流的 {@link TUIVideoView}
     * @param callback  接口回调
     */
    public abstract void startPreloadVideoStream(String roomId, boolean enableAudio, TUIVideoView videoView, TUIRoomDefine.PlayCallback callback);

    /**
     * 停止预加载房间的远端视频流
     *
     * @param roomId 房间号
     */
    public abstract void stopPreloadVideoStream(String roomId);

    /**
     * 添加直播间列表变化
     *
     * @param observer 直播间列表变化
     */
    public abstract void addObserver(Observer observer);

    /**
     * 移除直播间列表变化
     *
     * @param observer 直播间列表变化
     */
    public abstract void removeObserver(Observer observer);

    /**
     * 直播间信息
     */
    public static class LiveInfo {

        /**
         * 房间信息
         */
        public TUIRoomDefine.RoomInfo roomInfo;

        /**
         * 活跃状态
         */
        public int activityStatus;

        /**
         * 观众数量
         */
        public int viewCount;

        /**
         * 封面图
         */
        public String coverUrl;

        /**
         * 分类列表
         */
        public List<Integer> categoryList;

        /**
         * 背景URL
         */
        public String backgroundUrl;

        /**
         * 是否可以在公开页可见
         */
        public boolean isPublicVisible;

        /**
         * 房间号
         */
        public String roomId;

        /**
         * 房间名称
         */
        public String name;

        /**
         * 房间公告
         */
        public String notice;

        /**
         * 是否全员禁言
         */
        public boolean isMessageDisableForAllUser;

        /**
         * 云端录制策略
         */
        public TUICommonDefine.CloudRecordPolicy cloudRecordPolicy = TUICommonDefine.CloudRecordPolicy.FOLLOW_CONSOLE_CONFIG;

        /**
         * 是否开启麦位
         */
        public boolean isSeatEnabled;

        /**
         * 房主是否常驻麦位
         */
        public boolean keepOwnerOnSeat;

        /**
         * 最大麦位数
         */
        public int maxSeatCount;

        /**
         * 麦位布局模板
         */
        public int seatLayoutTemplateId;

        /**
         * 上麦模式
         */
        public TUIRoomDefine.SeatMode seatMode = TUIRoomDefine.SeatMode.FREE_TO_TAKE;

        /**
         * 房主 ID
         */
        public String ownerId;

        /**
         * 房主名称
         */
        public String ownerName;

        /**
         * 房主头像
         */
        public String ownerAvatarUrl;

        /**
         * 创建时间
         */
        public long createTime;
    }

    /**
     * 直播统计数据
     */
    public static class LiveStatisticsData {
        public int totalViewers;
        public int totalGiftsSent;
        public int totalGiftCoins;
        public int totalUniqueGiftSenders;
        public int totalLikesReceived;
        public int totalMessageCount;
        public int liveDuration;
    }

    /**
     * 直播统计数据变化标记；可按位组合
     */
    public enum LiveStatisticsModifyFlag {
        TOTAL_VIEWERS(0x01),
        TOTAL_GIFTS_SENT(0x02),
        TOTAL_GIFT_COINS(0x04),
        TOTAL_UNIQUE_GIFT_SENDERS(0x08),
        TOTAL_LIKES_RECEIVED(0x10),
        TOTAL_MESSAGE_COUNT(0x20);

        int mValue;

        LiveStatisticsModifyFlag(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 直播间信息修改标志，表示修改了哪些字段
     */
    public enum LiveModifyFlag {

        /**
         * Each flag value is a distinct single bit (0x01, 0x02, 0x04, 0x08, 0x10, 0x100, 0x200,
         * 0x400, 0x2000, 0x40000), so
         * flags can be OR'd into one mask. NONE is 0 and sets no bit.
         */
        NONE(0),

        /**
         * 名称
         */
        NAME(0x01),

        /**
         * 公告
         */
        NOTICE(0x02),

        /**
         * 全员禁言
         */
        DISABLE_MESSAGE(0x04),

        /**
         * 上麦模式
         */
        TAKE_SEAT_MODE(0x08),

        /**
         * 麦位布局模板
         */
        SEAT_LAYOUT_TEMPLATE_ID(0x10),

        /**
         * 活跃状态
         */
        ACTIVITY_STATUS(0x100),

        /**
         * 封面图
         */
        COVER_URL(0x200),

        /**
         * 分类列表
         */
        CATEGORY(0x400),

        /**
         * 公共可见
         */
        PUBLISH(0x2000),

        /**
         * 背景图
         */
        BACKGROUND_URL(0x40000);

        int mValue;

        LiveModifyFlag(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Matches only an exact single flag value. A combined mask such as 0x300 (ACTIVITY_STATUS
         * | COVER_URL) matches no constant and returns NONE. Split a mask into its bits before
         * calling this.
         */
        public static LiveModifyFlag fromInt(int value) {
            for (LiveModifyFlag flag : LiveModifyFlag.values()) {
                if (flag.mValue == value) {
                    return flag;
                }
            }
            return NONE;
        }
    }

    /**
     * 直播列表拉取回调
     */
    public interface LiveInfoListCallback {
        void onSuccess(LiveInfoListResult result);

        /**
         * Unlike TUICommonDefine.Callback, the error arrives here already mapped to an Error
         * constant rather than a raw int code.
         */
        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * 直播间信息获取回调
     */
    public interface LiveInfoCallback {
        void onSuccess(LiveInfo liveInfo);

        /**
         * As in LiveInfoListCallback, the error arrives as an Error constant rather than a raw int
         * code.
         */
        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * 直播列表拉取结果
     */
    public static class LiveInfoListResult {

        /**
         * 后续拉取的游标
         */
        public String cursor;

        /**
         * 直播间列表
         */
        public List<LiveInfo> liveInfoList;
    }

    /**
     * The hook has an empty body, so a subclass overrides only what it needs. modifyFlagList names
     * which LiveInfo fields the change touched.
     */
    public static abstract class Observer {
        /**
         * 直播间信息更改
         */
        public void onLiveInfoChanged(LiveInfo liveInfo, List<LiveModifyFlag> modifyFlagList) {
        }

        public void onLiveStatisticsChanged(String roomId, LiveStatisticsData liveStatisticsData,
                                            List<LiveStatisticsModifyFlag> modifyFlagList) {
        }
    }
}
