/*
 * Shared definitions for the engine's API: integer-backed enums for result codes, network quality,
 * cloud recording policy, extension kinds, audio routing, camera side and video render and encode
 * settings, plus plain public-field data holders and callback interfaces. Each enum stores its
 * integer code in mValue and returns it from getValue. A static fromInt maps an integer back by
 * scanning values() in declaration order and returning the first constant whose mValue matches.
 * When nothing matches, every fromInt returns a fixed fallback constant rather than null, so
 * callers never receive null but cannot tell an unknown integer from that fallback.
 */
package com.tencent.cloud.tuikit.engine.common;

import java.util.Objects;

public class TUICommonDefine {

    /**
     * Result codes: 0 is success, small negative values are local errors grouped into per-module
     * ranges, and large positive values start at 100001. Declaration order is not numeric
     * (SEAT_OCCUPIED 100210 comes before ALREADY_IN_SEAT 100203). That is harmless because lookup
     * is by value, but every value must stay unique, since fromInt returns the first match.
     */
    public enum Error {
        SUCCESS(0),                 //成功
        FAILED(-1),                 //失败

        /**
         * 系统错误
         */
        FREQ_LIMIT(-2),             //操作频率限制
        REPEAT_OPERATION(-3),       //重复操作
        ROOM_MISMATCH(-4),          //房间不匹配

        /**
         * 本地错误
         * code:-1000 ~ -1999
         */
        SDKAPPID_NOT_FOUND(-1000),      //SDKAppID不存在
        INVALID_PARAMETER(-1001),       //无效参数
        SDK_NOT_INITIALIZED(-1002),     //SDK未初始化
        PERMISSION_DENIED(-1003),       //权限校验失败
        REQUIRE_PAYMENT(-1004),         //请先开通付费套餐
        INVALID_LICENSE(-1005),         //无效的License，请填写正确的License
        /**
         * Module：capture & render/音视频采集渲染模块
         * code:-1100 ~ -1199
         */
        CAMERA_START_FAIL(-1100),               //打开摄像头失败（未检测到摄像头设备、摄像头设备不可用或摄像头已被其他程序独占）
        CAMERA_NOT_AUTHORIZED(-1101),           //未授权使用摄像头
        CAMERA_OCCUPIED(-1102),                 //摄像头已被其他应用独占
        CAMERA_DEVICE_EMPTY(-1103),             //未检测到摄像头设备

        MICROPHONE_START_FAIL(-1104),           //打开麦克风失败（未检测到麦克风设备、麦克风设备不可用或麦克风已被其他程序独占）
        MICROPHONE_NOT_AUTHORIZED(-1105),       //未授权使用麦克风
        MICROPHONE_OCCUPIED(-1106),             //麦克风已被其他应用独占
        MICROPHONE_DEVICE_EMPTY(-1107),         //未检测到麦克风设备

        GET_SCREEN_SHARING_TARGET_FAILED(-1108),    //获取屏幕分享目标失败
        START_SCREEN_SHARING_FAILED(-1109),         //启动屏幕分享失败

        AUDIO_CAPTURE_DEVICE_UNAVAILABLE(-1110),    //未检测到系统内录 (仅 Windows/Mac)

        /**
         * Module：Rooms API/会议相关服务模块
         * code:-2101 ~ -2199
         */
        OPERATION_INVALID_BEFORE_ENTER_ROOM(-2101), //请先入房后重新调用
        EXIT_NOT_SUPPORTED_FOR_ROOM_OWNER(-2102),   //房主不能调用离开房间，请使用销毁房间结束会议
        OPERATION_NOT_SUPPORTED_IN_CURRENT_ROOM_TYPE(-2103), //当前房间类型不支持此操作
        ROOM_ID_INVALID(-2105),                     //房间号无效
        ROOM_NAME_INVALID(-2107),                   //房间名称无效
        ALREADY_IN_OTHER_ROOM(-2108),               //用户已在其他房间内

        /**
         * Module：Rooms API -> TUIroomEngine/用户相关服务
         * code:-2200 ~ -2299
         */
        USER_NOT_EXIST(-2200),              //用户不存在，无法完成操作

        /**
         * Module：Rooms API -> TUIroomEngine & TUIRoomEngineObserver /人员举手相关服务
         * code:-2300 ~ -2399
         */
        NEED_OWNER_PERMISSION(-2300),           // 需要房主权限
        NEED_ADMIN_PERMISSION(-2301),           // 需要管理员权限

        REQUEST_NO_PERMISSION(-2310),           // 无权限操作
        REQUEST_ID_INVALID(-2311),              // 此 requestId 不合法
        REQUEST_ID_REPEAT(-2312),               // 此 requestId 重复

        MAX_SEAT_COUNT_LIMIT(-2340),            // 达到最大麦位数限制
        SEAT_INDEX_NOT_EXIST(-2344),            // 麦序小于0或者大于麦位数上限
        OPEN_MICROPHONE_NEED_SEAT_UNLOCK(-2360),          // 开麦需要上麦并解麦
        OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN(-2361),// 开麦需要上麦并由管理员同意
        OPEN_CAMERA_NEED_SEAT_UNLOCK(-2370),              // 开启摄像头需要上麦并解麦
        OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN(-2371),    // 开启摄像头需要上麦并由管理员同意
        OPEN_SCREEN_SHARE_NEED_SEAT_UNLOCK(-2372),              // 打开屏幕分享需要上麦并解麦
        OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN(-2373),    // 打开屏幕分享需要上麦并由管理员同意

        SEND_MESSAGE_DISABLED_FOR_ALL(-2380),            // 房间内全体禁言
        SEND_MESSAGE_DISABLED_FOR_CURRENT(-2381),       // 当前用户已被禁言

        /**
         * 直播预加载-资源尚未加载成功，不支持开始
         */
        ROOM_NOT_SUPPORT_PRELOADING(-4001),

        /**
         * 呼叫剩余，重复呼叫
         */
        CALL_IN_PROGRESS(-6001),



        SERVER_SYSTEM_ERROR(100001),              // 系统错误
        SERVER_INVALID_PARAMETER(100002),         // 非法请求，缺少或校验请求参数失败
        ROOM_ID_OCCUPIED(100003),                 // 房间号被占用
        ROOM_ID_NOT_EXIST(100004),                // 房间号不存在
        USER_NOT_ENTERED(100005),                 // 用户未进房
        ROOM_USER_FULL(100008),                   // 房间人数已满

        NEED_PASSWORD(100018),                  // 房间需要密码
        WRONG_PASSWORD(100019),                 // 密码错误

        REQUEST_ID_CONFLICT(100102),            // RequestId重复：该申请者在该房间中已经提交同request类型举手请求
        SEAT_LOCKED(100200),                    // 座位已锁
        SEAT_OCCUPIED(100210),                  // 座位已占用
        ALREADY_IN_SEAT(100203),                // 该用户已在线上
        ALL_SEAT_OCCUPIED(100205),              // 无空余座位
        USER_NOT_IN_SEAT(100206),               // 设置用户麦位时，用户已下麦
        SEAT_NOT_SUPPORT_LINK_MIC(100211),      // 座位不支持上麦

        ROOM_ALREADY_CONNECTED(100401),         // 房间已经连接（已经发起跨房连接）
        ROOM_CONNECTED_IN_OTHER(100403),        // 来自其他房间的邀请
        MAX_CONNECTED_COUNT_LIMIT(100404),      // 跨房接口调用超过限制

        ROOM_METADATA_EXCEED_KEY_COUNT_LIMIT(100500),   // 房间元数据key的数量超过限制
        ROOM_METADATA_EXCEED_VALUE_SIZE_LIMIT(100501),  // 房间元数据value的大小超过限制



        GIFT_ABILITY_NOT_ENABLED(102001),               // 房间未开启礼物功能
        GIFT_NOT_EXIST(102002),                         // 礼物不存在
        GIFT_SERVER_PRE_VERIFICATION_FAILED(102004);    // 后台接口预校验不通过，参见报错信息message


        /**
         * Left non-final because fromInt writes to FAILED's copy of it. FAILED is a single shared
         * instance, so FAILED.getValue() reports the most recent unmatched code passed to fromInt,
         * or -1 if there has been none.
         */
        int mValue;

        Error(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear scan over all constants: fromInt(-2105) returns ROOM_ID_INVALID, while
         * fromInt(-2106), which no constant holds, falls through to the FAILED branch below.
         */
        public static Error fromInt(int value) {
            Error[] values = Error.values();
            for (Error error : values) {
                if (error.mValue == value) {
                    return error;
                }
            }
            // Unknown codes are reported as FAILED; the shared constant keeps its own value (-1)
            return FAILED;
        }
    }

    // 网络质量
    public enum NetworkQuality {
        UNKNOWN(0),       // 网络质量未知
        EXCELLENT(1),     // 网络质量极好
        GOOD(2),          // 网络质量较好
        POOR(3),          // 网络质量一般
        BAD(4),           // 网络质量较差
        VERY_BAD(5),      // 网络质量很差
        DOWN(6);          // 网络连接已断开

        int mValue;

        NetworkQuality(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Codes run from 0 to 6 as quality worsens; any other integer, such as 7 or -1, maps to
         * UNKNOWN, the same constant returned for a reported 0.
         */
        public static NetworkQuality fromInt(int value) {
            NetworkQuality[] values = NetworkQuality.values();
            for (NetworkQuality quality : values) {
                if (quality.mValue == value) {
                    return quality;
                }
            }
            return UNKNOWN;
        }
    }

    public enum CloudRecordPolicy {
        FOLLOW_CONSOLE_CONFIG(0),        //按照控制台的配置进行云端录制
        ENABLE(1),                       //不论控制台是否开启了自动开启录制功能，强制对本场会议进行云端录制
        DISABLE(2);                      //不论控制台是否开启了自动开启录制功能，都不对本场会议进行云端录制

        int mValue;

        CloudRecordPolicy(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unrecognised value such as 3 yields FOLLOW_CONSOLE_CONFIG, so an out-of-range policy
         * defers to the console setting rather than forcing ENABLE or DISABLE.
         */
        public static CloudRecordPolicy fromInt(int value) {
            CloudRecordPolicy[] values = CloudRecordPolicy.values();
            for (CloudRecordPolicy policy : values) {
                if (policy.mValue == value) {
                    return policy;
                }
            }
            return FOLLOW_CONSOLE_CONFIG;
        }
    }

    public enum ExtensionType {
        DEVICE_MANAGER(1),
        LIVE_LIST_MANAGER(2),
        CONFERENCE_LIST_MANAGER(3),
        CONFERENCE_INVITATION_MANAGER(4),
        LIVE_LAYOUT_MANAGER(5),
        LIVE_GIFT_MANAGER(6),
        SONG_LIST_MANAGER(7);

        int mValue;

        ExtensionType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Codes start at 1, so 0 or anything above 7 returns DEVICE_MANAGER, which cannot be told
         * apart from a genuine 1.
         */
        public static ExtensionType fromInt(int value) {
            ExtensionType[] values = ExtensionType.values();
            for (ExtensionType type : values) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return DEVICE_MANAGER;
        }
    }

    public enum AudioPlaybackDevice {
        Speakerphone(0),    //扬声器
        Earpiece(1);       //耳机

        /**
         * Final here, unlike Error's field, so these codes cannot change at runtime; the same
         * holds for the later enums that declare it final.
         */
        final int mValue;

        AudioPlaybackDevice(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Only 0 and 1 are defined; any other value, such as 2, falls back to Speakerphone.
         */
        public static AudioPlaybackDevice fromInt(int value) {
            AudioPlaybackDevice[] values = AudioPlaybackDevice.values();
            for (AudioPlaybackDevice type : values) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return Speakerphone;
        }
    }

    public enum Camera {
        Front(0),   //前置摄像头
        Back(1);    //后置摄像头

        final int mValue;

        Camera(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Every value other than 1 resolves to Front.
         */
        public static Camera fromInt(int value) {
            Camera[] values = Camera.values();
            for (Camera type : values) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return Front;
        }
    }

    /**
     * The loss ranges and delay unit are given only in the field comments; any int can be stored,
     * and nothing here checks the values.
     */
    public static class NetworkInfo {
        public String userId;                         //获取该网络质量的userId
        public NetworkQuality quality;    //网络质量
        public int upLoss;                                 //上行丢包率，取值范围[0,100]，百分比
        public int downLoss;                               //下行丢包率，取值范围[0,100]，百分比
        public int delay;                                  //网络延时，单位毫秒, 内部推荐以ping值作为参考
    }

    /**
     * Carries only userId and quality; toString prints the enum constant name, for example
     * NetworkQualityInfo{userId=u1, quality=GOOD}.
     */
    @Deprecated
    public static class NetworkQualityInfo {
        public String userId;               //获取该网络质量的userId
        public NetworkQuality quality;      //网络质量

        @Override
        public String toString() {
            return "NetworkQualityInfo{"
                    + "userId=" + userId
                    + ", quality=" + quality
                    + '}';
        }
    }

    /**
     * Both fields start null until set; the nested enums define their integer encodings.
     */
    public static class VideoRenderParams {
        public FillMode fillMode;                 //视频填充模式
        public Rotation rotation;                     //顺时针旋转角度

        public enum FillMode {
            Fill(0), //填满画面。视频尺寸小于渲染区域尺寸时，先等比例缩放视频直到宽度或高度与渲染区域一致，然后视频的宽度/高度与渲染区域对齐，视频超出部分会被裁剪掉。
            Fit(1); //适应画面。视频尺寸小于渲染区域尺寸时，先等比例缩放视频直到宽度或高度与显示窗口一致，然后视频非对齐部分会以黑色填充。

            final int mValue;

            FillMode(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }

            /**
             * Every value other than 1 resolves to Fill.
             */
            public static FillMode fromInt(int value) {
                FillMode[] values = FillMode.values();
                for (FillMode type : values) {
                    if (type.mValue == value) {
                        return type;
                    }
                }
                return Fill;
            }
        }

        /**
         * The integer is a quarter-turn index, not degrees: degrees equal the value times 90, so
         * Rotation_270 carries 3.
         */
        public enum Rotation {
            Rotation_0(0),
            Rotation_90(1),
            Rotation_180(2),
            Rotation_270(3);

            final int mValue;

            Rotation(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }

            /**
             * Expects the index form: fromInt(1) returns Rotation_90, but fromInt(90) matches
             * nothing and returns Rotation_0.
             */
            public static Rotation fromInt(int value) {
                Rotation[] values = Rotation.values();
                for (Rotation type : values) {
                    if (type.mValue == value) {
                        return type;
                    }
                }
                return Rotation_0;
            }
        }
    }

    /**
     * Size and orientation are chosen independently: Resolution sets the pixel dimensions and
     * ResolutionMode sets landscape or portrait.
     */
    public static class VideoEncoderParams {
        public Resolution resolution;     //分辨率
        public ResolutionMode resolutionMode; //分辨率模式

        public enum Resolution {
            Resolution_640_360(1),    //分辨率 640 * 360
            Resolution_960_540(2),    //分辨率 960 * 540
            Resolution_1280_720(3),   //分辨率 1280 * 720
            Resolution_1920_1080(4);   //分辨率 1920 * 1080

            final int mValue;

            Resolution(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }

            /**
             * Falls back to the constant with code 2, so fromInt(0) or fromInt(5) gives 960x540
             * rather than the first declared resolution.
             */
            public static Resolution fromInt(int value) {
                Resolution[] values = Resolution.values();
                for (Resolution type : values) {
                    if (type.mValue == value) {
                        return type;
                    }
                }
                return Resolution_960_540;
            }
        }

        public enum ResolutionMode {
            Landscape(0),      //横屏
            Portrait(1);  //竖屏

            final int mValue;

            ResolutionMode(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }

            /**
             * Falls back to Portrait (1) rather than the zero-valued Landscape, so fromInt(2)
             * gives Portrait.
             */
            public static ResolutionMode fromInt(int value) {
                ResolutionMode[] values = ResolutionMode.values();
                for (ResolutionMode type : values) {
                    if (type.mValue == value) {
                        return type;
                    }
                }
                return Portrait;
            }
        }
    }

    /**
     * Holds a numeric and a string form of a room id as independent public fields; nothing keeps
     * them consistent.
     */
    public static class RoomId {
        public int intRoomId;      //数字房间号
        public String strRoomId;   //字符房间号

        /**
         * Equality looks at both intRoomId and strRoomId. A null strRoomId equals an empty one, as
         * on the wire, where ParamsParse sends null as "".
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RoomId tempRoomId = (RoomId) o;
            return intRoomId == tempRoomId.intRoomId && Objects.equals(strRoomId == null ? "" : strRoomId,
                    tempRoomId.strRoomId == null ? "" : tempRoomId.strRoomId);
        }

        // Consistent with equals: a null and an empty strRoomId both hash as 0.
        @Override
        public int hashCode() {
            return 31 * intRoomId + Objects.hashCode(strRoomId);
        }

        @Override
        public String toString() {
            return "RoomId{" +
                    "intRoomId=" + intRoomId +
                    ", strRoomId=" + strRoomId +
                    '}';
        }
    }

    /**
     * Playback progress for one user's stream; each notification is tagged with that userId, and
     * onError also carries a code and message.
     */
    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onError(String userId, int errorCode, String errorMsg);
    }

    /**
     * Result of an operation that returns no value; errorCode is a plain int that Error.fromInt
     * can turn back into a constant, with unmatched codes mapping to FAILED.
     */
    public interface Callback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Same shape as Callback, except that onSuccess delivers a result of type T.
     */
    public interface ValueCallback<T> {
        void onSuccess(T value);

        void onError(int errorCode, String errorMessage);
    }
}
