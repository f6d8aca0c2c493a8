/*
 * String keys that name fields in JSON payloads for rooms, users and schedules. TUIDefineConvert
 * reads user and room fields with these keys. Changing a value changes which JSON field is read,
 * and makes the matching getString, getInt or getBoolean throw if the payload lacks the new key.
 */
package com.tencent.cloud.tuikit.engine.common.internal;

public class TUIConstantDefine {

    public static final String SCHEDULE_START_TIME = "scheduleStartTime";
    public static final String SCHEDULE_END_TIME = "scheduleEndTime";
    public static final String SCHEDULE_ATTENDEES = "scheduleAttendees";
    public static final String REMINDER_SECONDS_BEFORE_START = "reminderSecondsBeforeStart";
    public static final String STATUS = "status";

    public static final String BASIC_ROOM_INFO = "basicRoomInfo";
    public static final String ROOM_ID = "roomId";
    public static final String ROOM_NAME = "roomName";
    public static final String ROOM_TYPE = "roomType";
    public static final String CAMERA_DISABLE = "cameraDisable";
    public static final String MICROPHONE_DISABLE = "microphoneDisable";
    public static final String SCREEN_SHARE_DISABLE = "screenShareDisable";
    public static final String MESSAGE_DISABLE = "messageDisable";
    public static final String MAX_SEAT_COUNT = "maxSeatCount";
    public static final String OWNER_ID = "ownerId";
    public static final String OWNER_NAME = "ownerName";
    public static final String OWNER_AVATAR_URL = "ownerAvatarUrl";
    /**
     * The constant name and the JSON key differ: the payload field is roomMemberCount.
     */
    public static final String MEMBER_COUNT = "roomMemberCount";
    public static final String CREATE_TIME = "createTime";
    /**
     * The key is isSeatEnabled, with a trailing d that the constant name lacks.
     */
    public static final String IS_SEAT_ENABLE = "isSeatEnabled";
    public static final String SEAT_MODE = "seatMode";
    /**
     * The room converter reads this key with optString, so a payload without it still parses.
     */
    public static final String PASSWORD = "password";

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String NAME_CARD = "nameCard";
    public static final String AVATAR_URL = "avatarUrl";
    public static final String USER_ROLE = "userRole";
    public static final String HAS_AUDIO_STREAM = "hasAudioStream";
    public static final String HAS_VIDEO_STREAM = "hasVideoStream";
    public static final String HAS_SCREEN_STREAM = "hasScreenStream";
    public static final String IS_MESSAGE_DISABLED = "isMessageDisabled";
    public static final String LEVEL = "level";

    public static final String CUSTOM_INFO = "customInfo";

    public static final String ERROR_CODE = "errorCode";

}
