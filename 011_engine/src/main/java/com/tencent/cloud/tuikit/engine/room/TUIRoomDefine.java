/*
 * Defines the room engine's shared vocabulary: int-backed enums, plain data holders with public
 * mutable fields, and callback interfaces for asynchronous results. Most enums store their numeric
 * code in mValue, return it from getValue, and turn an int back into a constant through fromInt.
 * fromInt scans values() and, for an unknown int, returns a fixed fallback constant instead of
 * throwing or returning null. The data holders have no constructors or validation, so any field
 * without an initializer stays null, 0 or false until the caller sets it. Most callbacks pair a
 * success method with onError(TUICommonDefine.Error, String).
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TUIRoomDefine {

    /**
     * Codes are 0 to 2. fromInt sends any other value, such as 5 or -1, to GENERAL_USER rather
     * than failing, so an unrecognised role cannot be told apart from a real code 2.
     */
    public enum Role {
        /**
         * 房主
         */
        ROOM_OWNER(0),

        /**
         * 管理员
         */
        MANAGER(1),

        /**
         * 非麦上用户
         */
        GENERAL_USER(2),
        ;

        /**
         * Package-visible and not final. This one int is both what getValue hands out and what
         * fromInt matches against, so renumbering a constant changes both directions of the
         * mapping.
         */
        int mValue;

        Role(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * This is a linear scan over values(), which returns a fresh array on each call. For
         * example, fromInt(1) returns MANAGER, while fromInt(3) matches nothing and falls through
         * to the fallback.
         */
        public static Role fromInt(int value) {
            Role[] values = values();
            for (Role role: values) {
                if (role.mValue == value) {
                    return role;
                }
            }
            return GENERAL_USER;
        }
    }

    /**
     * fromInt falls back to OPENED. An out-of-range code such as 3 therefore reads as an open
     * device, not as one closed by the user or an admin.
     */
    public enum DeviceStatus {
        /**
         * 打开状态
         */
        OPENED(0),

        /**
         * 关闭状态 仅供用户自己使用
         */
        CLOSED_BY_SELF(1),

        /**
         * 关闭状态 仅供管理员使用
         */
        CLOSED_BY_ADMIN(2),
        ;

        int mValue;

        DeviceStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static DeviceStatus fromInt(int value) {
            DeviceStatus[] values = values();
            for (DeviceStatus deviceStatus: values) {
                if (deviceStatus.mValue == value) {
                    return deviceStatus;
                }
            }
            return OPENED;
        }
    }

    /**
     * Numbering starts at 1, so fromInt(0) finds no match and yields BY_OWNER, the same result as
     * a genuine fromInt(1).
     */
    public enum RoomDismissedReason {
        /**
         * 房主主动调用 destroyRoom 解散
         */
        BY_OWNER(1),

        /**
         * 后台调度服务解散
         */
        BY_SERVER(2),
        ;

        int mValue;

        RoomDismissedReason(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static RoomDismissedReason fromInt(int value) {
            RoomDismissedReason[] values = values();
            for (RoomDismissedReason reason: values) {
                if (reason.mValue == value) {
                    return reason;
                }
            }
            return BY_OWNER;
        }
    }

    /**
     * Codes 0 to 5 are contiguous. fromInt(6), or any other unknown value, yields BY_ADMIN, which
     * cannot be told apart from a real code 0.
     */
    public enum KickedOutOfRoomReason {
        /**
         * 被管理员踢出
         */
        BY_ADMIN(0),

        /**
         * 房间内同一userId用户在其他设备登录，当前设备被踢出房间
         */
        BY_LOGGED_ON_OTHER_DEVICE(1),

        /**
         * 被服务端踢出房间
         */
        BY_SERVER(2),

        /**
         * 网络连接断开
         */
        NETWORK_DISCONNECTED(3),

        /**
         * 已经脱离房间，但是还处于房间失活期间，不可登录
         */
        JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE(4),

        /**
         * 加入的房间数量超过限制
         */
        COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT(5),
        ;

        int mValue;

        KickedOutOfRoomReason(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static KickedOutOfRoomReason fromInt(int value) {
            KickedOutOfRoomReason[] values = values();
            for (KickedOutOfRoomReason reason: values) {
                if (reason.mValue == value) {
                    return reason;
                }
            }
            return BY_ADMIN;
        }
    }

    /**
     * 请求操作类型
     */
    public enum RequestAction {
        /**
         * 非法操作，默认值
         */
        INVALID_ACTION(0),

        /**
         * 管理员请求打开某个用户的摄像头
         */
        REQUEST_TO_OPEN_REMOTE_CAMERA(1),

        /**
         * 管理员请求打开某个用户的麦克风
         */
        REQUEST_TO_OPEN_REMOTE_MICROPHONE(2),

        /**
         * 用户向管理员申请上麦
         */
        REQUEST_TO_TAKE_SEAT(4),

        /**
         * 管理员请求某个用户上指定麦位
         */
        REQUEST_REMOTE_USER_ON_SEAT(5),

        /**
         * 用户向管理员申请打开本地摄像头
         */
        REQUEST_APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA(6),

        /**
         * 用户向管理员申请打开本地麦克风
         */
        REQUEST_APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE(7),

        /**
         * 用户向管理员申请屏幕分享
         */
        REQUEST_APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE(8),

        /**
         * 管理员请求关闭某个用户的摄像头
         */
        REQUEST_TO_CLOSE_REMOTE_CAMERA(9),

        /**
         * 管理员请求关闭某个用户的麦克风
         */
        REQUEST_TO_CLOSE_REMOTE_MICROPHONE(10),

        /**
         * 管理员请求关闭某个用户的屏幕分享
         */
        REQUEST_TO_CLOSE_REMOTE_SCREEN_SHARE(11),
        ;

        int mValue;

        RequestAction(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * No constant has code 3, since numbering jumps from 2 to 4. So fromInt(3) returns
         * INVALID_ACTION, as do negative values and anything above 11.
         */
        public static RequestAction fromInt(int value) {
            RequestAction[] values = values();
            for (RequestAction requestAction: values) {
                if (requestAction.mValue == value) {
                    return requestAction;
                }
            }
            return INVALID_ACTION;
        }
    }

    /**
     * Each constant owns one bit: SEAT = 1, VIDEO = 2, AUDIO = 4, and ALL = 1|2|4 = 7. ALL reads
     * the mValue of the other three in its own argument, which only works because they are
     * declared and built before it; moving ALL above them would break that. No fromInt exists
     * here, and a mix such as SEAT|AUDIO = 5 has no constant of its own.
     */
    public enum SeatLockFlag {
        /**
         * 无操作
         */
        NONE(0),
        /**
         * 锁定麦位
         */
        SEAT(1),
        /**
         * 锁定视频
         */
        VIDEO(1 << 1),
        /**
         * 锁定音频
         */
        AUDIO(1 << 2),
        /**
         * 锁定麦位、视频和音频
         */
        ALL(SEAT.mValue | VIDEO.mValue| AUDIO.mValue),
        ;

        int mValue;

        SeatLockFlag(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Each enum constant is a single instance for the whole process, so a new value is seen by
         * every holder of that constant, including SeatLockParams defaults that point at ALL.
         * ALL's 7 was computed once at class initialisation, so changing SEAT later does not
         * change ALL.
         */
        public void setValue(int value) {
            mValue = value;
        }
    }

    /**
     * 媒体设备
     */
    public enum MediaDevice {
        /**
         * 麦克风
         */
        MICROPHONE(1),

        /**
         * 摄像头
         */
        CAMERA(2),

        /**
         * 屏幕分享
         */
        SCREEN_SHARING(3),
        ;

        int mValue;

        MediaDevice(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Numbering starts at 1. fromInt(0) and any other unknown code give MICROPHONE, the same
         * result as a genuine 1.
         */
        public static MediaDevice fromInt(int value) {
            MediaDevice[] values = values();
            for (MediaDevice device: values) {
                if (device.mValue == value) {
                    return device;
                }
            }
            return MICROPHONE;
        }
    }

    /**
     * 房间暂停状态
     */
    public enum SuspendStatus {
        /**
         * 无
         */
        NONE(0),

        /**
         * 退后台
         */
        IN_BACKGROUND(1),

        /**
         * 被呼叫
         */
        IN_CALLING(2),
        ;

        int mValue;

        SuspendStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown codes map to NONE, the zero-valued constant. SeatFullInfo.userSuspendStatus
         * holds this type.
         */
        public static SuspendStatus fromInt(int value) {
            SuspendStatus[] values = values();
            for (SuspendStatus suspendStatus: values) {
                if (suspendStatus.mValue == value) {
                    return suspendStatus;
                }
            }
            return NONE;
        }
    }

    /**
     * 响应回调
     */
    public interface RequestCallback {
        /**
         * 请求被同意
         *
         * @param requestId 请求ID
         * @param userId 处理请求的主体
         */
        void onAccepted(String requestId, String userId);

        /**
         * 请求被拒绝
         *
         * @param requestId 请求ID
         * @param userId 处理请求的主体
         * @param message 拒绝理由
         */
        void onRejected(String requestId, String userId, String message);

        /**
         * 请求被取消
         *
         * @param requestId 请求ID
         * @param userId 取消请求的主体
         */
        void onCancelled(String requestId, String userId);

        /**
         * 请求超时
         *
         * @param requestId 请求ID
         * @param userId 未处理请求的主体
         */
        void onTimeout(String requestId, String userId);

        /**
         * 请求出错
         *
         * @param requestId 请求ID
         * @param userId 错误来源的主体
         * @param error 错误码
         * @param message 错误信息
         */
        void onError(String requestId, String userId, TUICommonDefine.Error error, String message);
    }

    /**
     * Both fields are plain Strings with no defaults, so an unset cursor stays null. The cursor
     * has the same type as UserSearchResult.cursor, the token a search returns for fetching
     * further members.
     */
    public static class UserSearchParam {
        /**
         * 搜索关键字
         */
        public String keyword;

        /**
         * 游标，用于分页查询
         */
        public String cursor;
    }

    /**
     * requestId is the key that every RequestCallback and RequestCompletion method also receives
     * as its first argument. The requester and recipient are full UserInfo objects in fromUser and
     * toUser. The deprecated userId, userName, nameCard and avatarUrl describe the requester as
     * separate strings, and nothing here keeps them in step with fromUser.
     */
    public static class Request {
        /**
         * 请求ID
         */
        public String requestId;

        /**
         * 请求动作
         */
        public RequestAction requestAction;

        /**
         * 请求发起者
         */
        public UserInfo fromUser;

        /**
         * 请求接收者
         */
        public UserInfo toUser;

        /**
         * 请求备注
         */
        public String content;

        /**
         * 请求时间戳
         */
        public long timestamp;

        /**
         * 请求扩展信息
         */
        public String extensionInfo;

        /**
         * 请求发起者
         */
        @Deprecated
        public String userId;

        /**
         * 请求者用户名
         */
        @Deprecated
        public String userName;

        /**
         * 请求者名片
         */
        @Deprecated
        public String nameCard;

        /**
         * 请求者头像地址
         */
        @Deprecated
        public String avatarUrl;
    }

    /**
     * There are no defaults: videoResolution and resolutionMode start as null, and fps and bitrate
     * start at 0. The fallbacks of VideoQuality.fromInt (Q_720P) and ResolutionMode.fromInt
     * (PORTRAIT) apply only when converting an int, never to a null field here.
     */
    public static class RoomVideoEncoderParams {
        /**
         * 分辨率
         *
         * @see VideoQuality
         */
        public VideoQuality videoResolution;

        /**
         * 分辨率模式（横屏和竖屏）
         *
         * @see ResolutionMode
         */
        public ResolutionMode resolutionMode;

        /**
         * 帧率
         */
        public int fps;

        /**
         * 码率
         */
        public int bitrate;
    }

    /**
     * A flattened seat view: the occupant is described by four strings instead of a UserInfo. By
     * name, the three lock booleans line up with SeatLockFlag's SEAT, VIDEO and AUDIO bits and
     * with SeatLockParams' lockSeat, lockVideo and lockAudio.
     */
    public static class SeatInfo {
        /**
         * 房间 ID
         */
        public String roomId;

        /**
         * 麦位序号
         */
        public int index;

        /**
         * 是否锁定
         */
        public boolean isLocked;

        /**
         * 是否禁用视频
         */
        public boolean isVideoLocked;

        /**
         * 是否禁用音频
         */
        public boolean isAudioLocked;

        /**
         * 使用者ID
         */
        public String userId;

        /**
         * 使用者名称
         */
        public String userName;

        /**
         * 使用者名片
         */
        public String nameCard;

        /**
         * 使用者头像地址
         */
        public String avatarUrl;
    }

    /**
     * userRole has no initializer, so it is null until set, not GENERAL_USER. roomCustomInfo holds
     * byte[] values, and arrays compare by reference in equals, so two maps holding identical
     * bytes in separate arrays are not equal.
     */
    public static class UserInfo {

        /**
         * 用户 ID
         */
        public String userId;

        /**
         * 用户昵称
         */
        public String userName;

        /**
         * 用户名片
         */
        public String nameCard;

        /**
         * 用户头像URL
         */
        public String avatarUrl;

        /**
         * 用户房间角色，房主、管理员、普通用户
         */
        public Role userRole;

        /**
         * 成员是否正在推送音频
         */
        public boolean hasAudioStream;

        /**
         * 成员是否正在推送摄像头
         */
        public boolean hasVideoStream;

        /**
         * 成员是否正在推送屏幕分享
         */
        public boolean hasScreenStream;

        /**
         * 用户是否禁止发送文字消息
         */
        public boolean isMessageDisabled;

        /**
         * 用户自定义信息
         */
        public HashMap<String, byte[]> roomCustomInfo;

        /**
         * 等级，房间中用户的等级
         */
        public int level;
    }

    /**
     * 用户信息修改标识
     */
    public enum UserInfoModifyFlag {
        /**
         * 无效值
         */
        NONE(0),

        /**
         * 用户房间角色
         *
         * @see Role
         */
        USER_ROLE(1 << 0),

        /**
         * 房间内用户名片
         */
        NAME_CARD(1 << 1),
        ;

        int mValue;

        UserInfoModifyFlag(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * USER_ROLE (1) and NAME_CARD (2) are separate bits, but fromInt matches only whole
         * values. fromInt(3), with both bits set, finds no constant and returns NONE.
         */
        public static UserInfoModifyFlag fromInt(int value) {
            UserInfoModifyFlag[] values = values();
            for (UserInfoModifyFlag flag : values) {
                if (flag.mValue == value) {
                    return flag;
                }
            }
            return NONE;
        }
    }

    /**
     * With defaults, lockFlag is ALL (7) and all three booleans are false, so an untouched
     * instance names every property, each set to false. lockFlag holds the shared ALL constant, so
     * calling SeatLockFlag.setValue on ALL changes what every default instance carries.
     */
    public static class SeatLockParams {
        /**
         * 是否锁麦
         */
        public boolean lockSeat = false;

        /**
         * 是否禁止麦位视频
         */
        public boolean lockVideo = false;

        /**
         * 是否禁止麦位音频
         */
        public boolean lockAudio = false;

        /**
         * 操作、修改的麦位属性的字段，如 lockSeat lockVideo 等
         */
        public SeatLockFlag lockFlag = SeatLockFlag.ALL;
    }

    /**
     * Unlike SeatInfo, it reports the occupant's microphone and camera as DeviceStatus enums,
     * names the index seatIndex and the avatar userAvatar, and adds suspend and featured-host
     * state. All fields start as null, 0 or false.
     */
    public static class SeatFullInfo {
        /**
         * 房间ID
         */
        public String roomId;

        /**
         * 麦位位置
         */
        public int seatIndex;

        /**
         * 麦位是否锁定
         */
        public boolean isSeatLocked;

        /**
         * 麦位占用者ID
         */
        public String userId;

        /**
         * 麦位占用者昵称
         */
        public String userName;

        /**
         * 麦位占用者头像地址
         */
        public String userAvatar;

        /**
         * 麦位占用者的麦克风设备状态
         *
         * @see DeviceStatus
         */
        public DeviceStatus userMicrophoneStatus;

        /**
         * 麦位占用者的摄像头设备状态
         *
         * @see DeviceStatus
         */
        public DeviceStatus userCameraStatus;

        /**
         * Null until set. Where it comes from an int, SuspendStatus.fromInt turns unknown codes
         * into NONE.
         */
        public SuspendStatus userSuspendStatus;

        /**
         * 是否是主讲人。true：是，false：不是
         */
        public boolean isFeaturedHost;

        public int x;
        public int y;
        public int width;
        public int height;
        public int zorder;
    }

    /**
     * The timestamp is explicitly in seconds, so comparing it with Java's millisecond clocks needs
     * a factor of 1000; for example, 60 s is 60000 ms. data is a String with no format imposed
     * here, and sequence is a long per message.
     */
    public static class RoomCustomMessage {
        /**
         * 房间ID
         */
        public String roomId;

        /**
         * 房间业务自定义ID
         */
        public String businessId;

        /**
         * 房间自定义消息的发送者
         */
        public UserInfo sender;

        /**
         * 房间自定义消息内容
         */
        public String data;

        /**
         * 房间自定义消息发送时间戳，单位：秒
         */
        public long timestampInSecond;

        /**
         * 标识此条自定义消息的序列号
         */
        public long sequence;
    }

    /**
     * Same shape as RoomCustomMessage, but with textContent instead of businessId and data, plus a
     * String-to-String extensionInfo map that is null until set. Timestamps are again in seconds.
     */
    public static class RoomTextMessage {
        /**
         * 房间ID
         */
        public String roomId;

        /**
         * 发送文字消息的用户
         */
        public UserInfo sender;

        /**
         * 文字消息的内容实体
         */
        public String textContent;

        /**
         * 文字消息发送时间戳，单位：秒
         */
        public long timestampInSecond;

        /**
         * 标识此条文字消息的序列号
         */
        public long sequence;

        /**
         * 消息的扩展信息
         */
        public Map<String, String> extensionInfo;
    }

    /**
     * This result pages with a long nextSequence, whereas UserSearchResult pages with a String
     * cursor, so the two tokens are not interchangeable.
     */
    public static class UserListResult {
        /**
         * 成员列表
         */
        public List<UserInfo> userInfoList;

        /**
         * 用于继续拉取成员列表的标识
         */
        public long nextSequence;
    }

    /**
     * Carries only a password, which is null unless set. RoomInfo.password is the matching field
     * on the room side.
     */
    public static class EnterRoomOptions {
        /**
         * 加入房间密码
         */
        public String password;
    }

    /**
     * 移动麦位策略
     */
    public enum MoveSeatPolicy {
        /**
         * 默认策略，目标麦位有效时，移动
         */
        ABORT_WHEN_OCCUPIED(0),
        /**
         * 目标位置被占用时，强制移动，原占用被踢下座位
         */
        FORCE_REPLACE(1),
        /**
         * 目标位置被占用时，交换两者座位
         */
        SWAP_POSITION(2);

        int mValue;

        MoveSeatPolicy(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Any unknown code, for example 3, resolves to ABORT_WHEN_OCCUPIED. It never resolves to
         * FORCE_REPLACE or SWAP_POSITION, the two policies that displace an occupant.
         */
        public static MoveSeatPolicy fromInt(int value) {
            MoveSeatPolicy[] values = values();
            for (MoveSeatPolicy moveSeatPolicy : values) {
                if (moveSeatPolicy.mValue == value) {
                    return moveSeatPolicy;
                }
            }
            return ABORT_WHEN_OCCUPIED;
        }
    }

    /**
     * userInfoList and cursor are both null until filled in. The cursor is a String, like
     * UserSearchParam.cursor.
     */
    public static class UserSearchResult {
        /**
         * 所有满足搜索条件的房间内参与者
         */
        public List<UserInfo> userInfoList;

        /**
         * 用于继续拉取成员的标识
         */
        public String cursor;
    }

    /**
     * 上麦模式
     */
    public enum SeatMode {
        /**
         * 自由上麦
         */
        FREE_TO_TAKE(0x1),

        /**
         * 申请上麦，普通用户上麦需要管理员的同意
         */
        APPLY_TO_TAKE(0x2);

        int mValue;

        SeatMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * The codes are 1 and 2, written in hex. 0 is not a mode, so fromInt(0) yields
         * FREE_TO_TAKE, which is also the initial value of RoomInfo.seatMode.
         */
        public static SeatMode fromInt(int value) {
            SeatMode[] values = SeatMode.values();
            for (SeatMode seatMode : values) {
                if (seatMode.mValue == value) {
                    return seatMode;
                }
            }
            return FREE_TO_TAKE;
        }
    }

    /**
     * The deprecated customInfo has the same byte[]-valued map shape as UserInfo.roomCustomInfo,
     * with the same reference-equality behaviour for its values. level defaults to 0.
     */
    public static class LoginUserInfo {
        /**
         * 用户ID
         */
        public String userId;

        /**
         * 用户昵称
         */
        public String userName;

        /**
         * 用户头像 URL 地址
         */
        public String avatarUrl;

        /**
         * 用户自定义信息
         */
        @Deprecated
        public HashMap<String, byte[]> customInfo;

        /**
         * 用户等级
         */
        public int level;
    }

    /**
     * Pairs a userId with an int volume. No range is enforced here.
     */
    public static class UserVoiceVolume {
        /**
         * 音量大小
         */
        public int volume;

        /**
         * 用户 ID
         */
        public String userId;
    }

    /**
     * 房间类型
     */
    public enum RoomType {
        /**
         * 视频会议
         */
        CONFERENCE(0x1),

        /**
         * 语音直播、视频直播
         */
        LIVE(0x2),
        ;

        int mValue;

        RoomType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown codes, including 0, resolve to CONFERENCE. That is also RoomInfo.roomType's
         * initial value, so an unset type, an unrecognised type and a real conference look alike.
         */
        public static RoomType fromInt(int value) {
            RoomType[] values = values();
            for (RoomType type: values) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return CONFERENCE;
        }
    }

    /**
     * 视频画质
     */
    public enum VideoQuality {
        /**
         * 360 * 640
         */
        Q_360P(0x1),
        /**
         * 540 * 960
         */
        Q_540P(0x2),
        /**
         * 720 * 1280
         */
        Q_720P(0x3),
        /**
         * 1080 * 1920
         */
        Q_1080P(0x4);

        int mValue;

        VideoQuality(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Codes 1 to 4 run from Q_360P up to Q_1080P. Anything else, such as 0 or 5, becomes
         * Q_720P, the third step, not the lowest or the highest.
         */
        public static VideoQuality fromInt(int value) {
            VideoQuality[] values = values();
            for (VideoQuality videoQuality : values) {
                if (videoQuality.mValue == value) {
                    return videoQuality;
                }
            }
            return Q_720P;
        }
    }

    /**
     * 视频流类型
     */
    public enum VideoStreamType {
        /**
         * 摄像头画面
         */
        CAMERA_STREAM(0x0),

        /**
         * 屏幕分享画面
         */
        SCREEN_STREAM(0x1),

        /**
         * 摄像头画面低清版本
         */
        CAMERA_STREAM_LOW(0x2),
        ;

        int mValue;

        VideoStreamType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unlike VideoQuality, this enum starts at 0. fromInt(3) or a negative value yields
         * CAMERA_STREAM, the same result as a genuine 0.
         */
        public static VideoStreamType fromInt(int value) {
            VideoStreamType[] values = values();
            for (VideoStreamType type : values) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return CAMERA_STREAM;
        }
    }

    /**
     * 音视频状态变化原因
     */
    public enum ChangeReason {
        /**
         * 自己操作
         */
        BY_SELF(0),

        /**
         * 管理员操作
         */
        BY_ADMIN(1),
        ;

        int mValue;

        ChangeReason(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ChangeReason fromInt(int value) {
            ChangeReason[] values = values();
            for (ChangeReason reason : values) {
                if (reason.mValue == value) {
                    return reason;
                }
            }
            return BY_SELF;
        }
    }

    /**
     * 声音画质
     */
    public enum AudioQuality {
        /**
         * 语音
         */
        SPEECH(0),

        /**
         * 默认
         */
        DEFAULT(1),

        /**
         * 音乐
         */
        MUSIC(2),
        ;

        int mValue;

        AudioQuality(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * The fallback is DEFAULT (1), the middle value, not the zero-valued SPEECH. So fromInt(5)
         * behaves like fromInt(1).
         */
        public static AudioQuality fromInt(int value) {
            AudioQuality[] values = values();
            for (AudioQuality quality: values) {
                if (quality.mValue == value) {
                    return quality;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * 房间分辨率模式
     */
    public enum ResolutionMode {
        /**
         * 横屏
         */
        LANDSCAPE(0),

        /**
         * 竖屏
         */
        PORTRAIT(1),
        ;

        int mValue;

        ResolutionMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown codes become PORTRAIT (1), not the zero-valued LANDSCAPE, so fromInt(2) reads as
         * portrait.
         */
        public static ResolutionMode fromInt(int value) {
            ResolutionMode[] values = values();
            for (ResolutionMode mode: values) {
                if (mode.mValue == value) {
                    return mode;
                }
            }
            return PORTRAIT;
        }
    }

    /**
     * Success and failure arrive through the same method, so implementations must inspect
     * errorCode themselves before trusting jsonResult.
     */
    public interface JsonAPIResponseCallback {
        /**
         * 回调响应
         *
         * @param errorCode 返回错误码
         * @param errorMessage 返回错误信息
         * @param jsonResult 返回结果，json 格式
         */
        void onResponse(int errorCode, String errorMessage, String jsonResult);
    }

    /**
     * Carries only the JSON string, with no error code. The RequestCompletion interface below
     * differs from RequestCallback in three ways: it reports the handling user as a UserInfo
     * instead of a userId, it adds onSuccess, and it passes two strings to onRejected.
     */
    public interface ExperimentalAPIResponseCallback {
        /**
         * 回调响应
         *
         * @param jsonResult 返回结果，json 格式
         */
        void onResponse(String jsonResult);
    }

    /**
     * 请求回调
     */
    public interface RequestCompletion {
        /**
         * 请求被同意
         *
         * @param requestId 请求ID
         * @param userInfo 处理请求的主体
         * @param message 同意说明
         */
        void onAccepted(final String requestId, final TUIRoomDefine.UserInfo userInfo, String message);

        /**
         * 请求被拒绝
         *
         * @param requestId 请求ID
         * @param userInfo 处理请求的主体
         * @param message  拒绝说明
         */
        void onRejected(final String requestId, final TUIRoomDefine.UserInfo userInfo, final String message,
                        String rejectedMessage);

        /**
         * 请求被取消
         *
         * @param requestId 请求ID
         * @param userInfo 取消请求的主体
         */
        void onCancelled(final String requestId, final TUIRoomDefine.UserInfo userInfo);

        /**
         * 请求超时
         *
         * @param requestId 请求ID
         * @param userInfo 未处理请求的主体
         */
        void onTimeout(final String requestId, final TUIRoomDefine.UserInfo userInfo);

        /**
         * 请求成功
         *
         * @param requestId 请求ID
         * @param userInfo 正在处理请求的主体
         */
        void onSuccess(final String requestId, final TUIRoomDefine.UserInfo userInfo);

        /**
         * 请求出错
         *
         * @param requestId 请求ID
         * @param userInfo 错误来源的主体
         * @param error 错误码
         * @param message 错误信息
         */
        void onError(final String requestId, final TUIRoomDefine.UserInfo userInfo, TUICommonDefine.Error error,
                     String message);
    }

    /**
     * 获取用户信息回调
     */
    public interface GetUserInfoCallback {
        /**
         * 获取用户信息成功
         * @param userInfo 用户信息
         *
         * @see UserInfo
         */
        void onSuccess(UserInfo userInfo);

        /**
         * 获取用户信息失败
         * @param error 错误码
         * @param message 失败信息
         */
        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * 请求结果 list
     */
    public interface RequestListCallback {

        /**
         * 请求结果成功回调
         * @param list 请求结果数据集
         */
        void onSuccess(final List<Request> list);

        /**
         * 请求结果失败回调
         * @param error 失败原因枚举
         * @param message 失败详细描述
         */
        void onError(TUICommonDefine.Error error, final String message);
    }

    /**
     * 发送文字消息回调
     */
    public interface SendTextMessageCallback {

        /**
         * 发送文字消息成功回调
         *
         * @param textMessage 文字消息
         *
         * @see RoomTextMessage
         */
        void onSuccess(RoomTextMessage textMessage);

        /**
         * 发送文字消息失败回调
         * @param error 错误码
         * @param message 失败信息
         */
        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * 发送自定义消息回调
     */
    public interface SendCustomMessageCallback {

        /**
         * 发送自定义消息成功回调
         *
         * @param customMessage 自定义消息
         *
         * @see RoomCustomMessage
         */
        void onSuccess(RoomCustomMessage customMessage);

        /**
         * 发送自定义消息失败回调
         * @param error 错误码
         * @param message 失败信息
         */
        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * On success it delivers a UserListResult, whose long nextSequence is the paging token.
     */
    public interface GetUserListCallback {
        /**
         * 获取列表成功回调
         * @param userListResult 用户列表
         */
        void onSuccess(UserListResult userListResult);

        /**
         * 获取列表失败回调
         * @param error 错误码
         * @param message 失败信息
         */
        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * On success it delivers a UserSearchResult, which pages with a String cursor instead of a
     * sequence number.
     */
    public interface UserSearchCallback {

        /**
         * 获取列表成功回调
         * @param userSearchResult 用户列表
         */
        void onSuccess(UserSearchResult userSearchResult);

        /**
         * 获取列表失败回调
         * @param error 错误码
         * @param message 失败信息
         */
        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * All three methods are keyed by userId, and failures come through onPlayError rather than an
     * onError method.
     */
    public interface PlayCallback {

        /**
         * 正在播放
         *
         * @param userId 用户id
         */
        void onPlaying(String userId);

        /**
         * 正在播放加载
         *
         * @param userId 用户id
         */
        void onLoading(String userId);

        /**
         * 播放错误
         * @param userId 用户id
         * @param code 错误code
         * @param errorMsg 错误信息
         */
        void onPlayError(String userId, TUICommonDefine.Error code, String errorMsg);
    }

    /**
     * roomType starts as CONFERENCE and seatMode as FREE_TO_TAKE, and every disable flag,
     * isSeatEnabled and keepOwnerOnSeat start as false. maxSeatCount, createTime and memberCount
     * start at 0, and the strings start as null. No field is checked against another, for example
     * seatMode against isSeatEnabled.
     */
    public static class RoomInfo {

        /**
         * 房间号
         */
        public String roomId;

        /**
         * 房主
         */
        public String ownerId;

        /**
         * 房主用户名
         */
        public String ownerName;

        /**
         * 房主头像 URL地址
         */
        public String ownerAvatarUrl;

        /**
         * 创建房间的类型
         */
        public RoomType roomType = RoomType.CONFERENCE;

        /**
         * 创建房间的名称
         */
        public String name;

        /**
         * 是否关闭摄像头
         */
        public boolean isCameraDisableForAllUser = false;

        /**
         * 是否关闭麦克风
         */
        public boolean isMicrophoneDisableForAllUser = false;

        /**
         * 是否禁用屏幕分享
         */
        public boolean isScreenShareDisableForAllUser = false;

        /**
         * 是否禁止发送消息
         */
        public boolean isMessageDisableForAllUser = false;

        /**
         * 是否开启麦位控制
         */
        public boolean isSeatEnabled = false;

        /**
         * 麦位模式
         */
        public SeatMode seatMode = SeatMode.FREE_TO_TAKE;

        /**
         * 开麦最大数
         */
        public int maxSeatCount;

        /**
         * 是否保留房主座位
         */
        public boolean keepOwnerOnSeat = false;

        /**
         * 创建时间
         */
        public long createTime;

        /**
         * 房间进房密码
         */
        public String password;

        /**
         * 房间成员数量
         */
        public int memberCount;
    }

    /**
     * Marking an interface parameter final has no effect on implementers, who may declare it
     * without final.
     */
    public interface GetRoomInfoCallback {
        void onSuccess(final RoomInfo roomInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * The metadata map is String to String and arrives as a HashMap.
     */
    public interface GetRoomMetadataCallback {
        /**
         * 获取房间元数据成功回调
         *
         * @param metadata 房间元数据信息
         */
        void onSuccess(HashMap<String, String> metadata);

        /**
         * 获取房间元数据失败回调
         * @param error 错误码
         * @param message 失败信息
         */
        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * Delivers seats as SeatInfo entries, the boolean-lock view, not SeatFullInfo.
     */
    public interface GetSeatListCallback {
        void onSuccess(final List<SeatInfo> seatInfoList);

        void onError(TUICommonDefine.Error error, final String message);
    }

    /**
     * Success carries no payload. This is the callback the deprecated kickUserOffSeatByAdmin and
     * responseRemoteRequest take.
     */
    public interface ActionCallback {
        /**
         * 操作成功回调
         */
        void onSuccess();

        /**
         * 操作失败回调
         * @param error 错误码
         * @param message 失败信息
         */
        void onError(TUICommonDefine.Error error, String message);
    }
}
