/*
 * Builds TUIRoomDefine.UserInfo and RoomInfo objects from JSON, using the keys in
 * TUIConstantDefine. Each string method parses the text and delegates to its JSONObject
 * counterpart. Parse errors and missing keys are logged through LiteavLog rather than thrown, so
 * each method returns a non-null object that may be empty or only partly filled.
 */
package com.tencent.cloud.tuikit.engine.common.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.util.LiteavLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TUIDefineConvert {
    private static final String TAG = "TUIDefineConvert";

    /**
     * Fields are filled in order, and the first missing or mistyped key throws a JSONException
     * that is logged. Fields set before that key keep their values, and the rest keep whatever
     * UserInfo's constructor gave them. For example, without nameCard, userId and userName are
     * filled but avatarUrl through level are not. jsonObject must be non-null, because a
     * NullPointerException is not caught.
     */
    public static TUIRoomDefine.UserInfo convertJSONToUserInfo(JSONObject jsonObject) {
        TUIRoomDefine.UserInfo userInfo = new TUIRoomDefine.UserInfo();

        try {
            userInfo.userId = jsonObject.getString(TUIConstantDefine.USER_ID);
            userInfo.userName = jsonObject.getString(TUIConstantDefine.USER_NAME);
            userInfo.nameCard = jsonObject.getString(TUIConstantDefine.NAME_CARD);
            userInfo.avatarUrl = jsonObject.getString(TUIConstantDefine.AVATAR_URL);
            userInfo.userRole = TUIRoomDefine.Role.fromInt(jsonObject.getInt(TUIConstantDefine.USER_ROLE));
            userInfo.hasAudioStream = jsonObject.getBoolean(TUIConstantDefine.HAS_AUDIO_STREAM);
            userInfo.hasVideoStream = jsonObject.getBoolean(TUIConstantDefine.HAS_VIDEO_STREAM);
            userInfo.hasScreenStream = jsonObject.getBoolean(TUIConstantDefine.HAS_SCREEN_STREAM);
            userInfo.isMessageDisabled = jsonObject.getBoolean(TUIConstantDefine.IS_MESSAGE_DISABLED);
            userInfo.level = jsonObject.getInt(TUIConstantDefine.LEVEL);
        } catch (JSONException e) {
            LiteavLog.e(TAG, "convertJSONToUserInfo error:" + e.getMessage());
        }

        return userInfo;
    }

    /**
     * Text that is not valid JSON yields a freshly constructed UserInfo. Text that parses but
     * lacks keys yields the partial result from convertJSONToUserInfo.
     */
    public static TUIRoomDefine.UserInfo convertStringToUserInfo(String dataStr) {
        TUIRoomDefine.UserInfo userInfo;

        try {
            userInfo = convertJSONToUserInfo(new JSONObject(dataStr));
        } catch (JSONException e) {
            LiteavLog.e(TAG, "convertStringToUserInfo error:" + e.getMessage());
            userInfo = new TUIRoomDefine.UserInfo();
        }

        return userInfo;
    }

    /**
     * Uses the same fill-in-order rule as the user converter. Any missing or mistyped key before
     * createTime and memberCount leaves both of them, as the last two fields, at their constructor
     * defaults.
     */
    public static TUIRoomDefine.RoomInfo convertJSONToRoomInfo(JSONObject jsonObject) {
        TUIRoomDefine.RoomInfo roomInfo = new TUIRoomDefine.RoomInfo();

        try {
            roomInfo.roomId = jsonObject.getString(TUIConstantDefine.ROOM_ID);
            roomInfo.ownerId = jsonObject.getString(TUIConstantDefine.OWNER_ID);
            roomInfo.ownerName = jsonObject.getString(TUIConstantDefine.OWNER_NAME);
            roomInfo.ownerAvatarUrl = jsonObject.getString(TUIConstantDefine.OWNER_AVATAR_URL);
            roomInfo.roomType = TUIRoomDefine.RoomType.fromInt(jsonObject.getInt(TUIConstantDefine.ROOM_TYPE));
            roomInfo.name = jsonObject.getString(TUIConstantDefine.ROOM_NAME);
            roomInfo.isCameraDisableForAllUser = jsonObject.getBoolean(TUIConstantDefine.CAMERA_DISABLE);
            roomInfo.isMicrophoneDisableForAllUser = jsonObject.getBoolean(TUIConstantDefine.MICROPHONE_DISABLE);
            roomInfo.isScreenShareDisableForAllUser = jsonObject.getBoolean(TUIConstantDefine.SCREEN_SHARE_DISABLE);
            roomInfo.isMessageDisableForAllUser = jsonObject.getBoolean(TUIConstantDefine.MESSAGE_DISABLE);
            roomInfo.isSeatEnabled = jsonObject.getBoolean(TUIConstantDefine.IS_SEAT_ENABLE);
            roomInfo.seatMode = TUIRoomDefine.SeatMode.fromInt(jsonObject.getInt(TUIConstantDefine.SEAT_MODE));
            roomInfo.maxSeatCount = jsonObject.getInt(TUIConstantDefine.MAX_SEAT_COUNT);
            // optString does not throw on a missing key, so rooms without a password still reach
            // the later fields.
            roomInfo.password = jsonObject.optString(TUIConstantDefine.PASSWORD);
            // createTime arrives in seconds; stored in milliseconds
            roomInfo.createTime = jsonObject.getLong(TUIConstantDefine.CREATE_TIME) * 1000;
            roomInfo.memberCount = jsonObject.getInt(TUIConstantDefine.MEMBER_COUNT);
        } catch (JSONException e) {
            LiteavLog.e(TAG, "convertJSONToRoomInfo error:" + e.getMessage());
        }

        return roomInfo;
    }

    /**
     * Only malformed text produces an empty RoomInfo; well-formed text with missing keys gives the
     * partial result from convertJSONToRoomInfo.
     */
    public static TUIRoomDefine.RoomInfo convertStringToRoomInfo(String dataStr) {
        TUIRoomDefine.RoomInfo roomInfo;
        try {
            roomInfo = convertJSONToRoomInfo(new JSONObject(dataStr));
        } catch (JSONException e) {
            LiteavLog.e(TAG, "convertStringToRoomInfo error:" + e.getMessage());
            roomInfo = new TUIRoomDefine.RoomInfo();
        }

        return roomInfo;
    }
}
