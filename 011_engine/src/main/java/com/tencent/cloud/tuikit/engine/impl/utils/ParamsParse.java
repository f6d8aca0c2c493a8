/*
 * Reads and writes the JSON that crosses the pipeline bridge. API parameters and event payloads
 * are JSON arrays whose elements are read by position; objects inside them use the public field
 * names of the TUIRoomDefine / TUICallDefine classes as keys (users use the keys of
 * TUIConstantDefine). Enums of the call engine travel as their ordinal. Nothing here throws: a
 * missing or mistyped value reads as null (or is left out of a list).
 */
package com.tencent.cloud.tuikit.engine.impl.utils;

import com.tencent.cloud.tuikit.engine.call.TUICallDefine;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.internal.TUIDefineConvert;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.util.LiteavLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsParse {
    /**
     * Log tag for the parse and serialization errors below; those errors are only logged, never
     * rethrown.
     */
    private static final String TAG = "ParamsParse";

    /**
     * Returns null for null or malformed text.
     */
    public static JSONArray StringToJSONArray(String jsonStr) {
        // Null text returns before any parsing is tried and leaves no log entry, unlike malformed
        // text.
        if (jsonStr == null) {
            return null;
        }
        try {
            return new JSONArray(jsonStr);
        } catch (JSONException e) {
            // Malformed input ends here: the error is logged and null is returned, the same null a
            // caller gets for a missing string.
            LiteavLog.e(TAG, "StringToJSONArray error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the element at index as the given type. RoomId is read from its JSON object form,
     * call-engine enums from their ordinal. Returns null when the array is null, the index is out
     * of range, the element is JSON null or it cannot be read as that type.
     */
    public static <T> T getParamFromJSONArray(JSONArray jsonArray, int index, Class<T> clazz) {
        // isNull is also true for an element that holds JSON null. Screening it here stops convert
        // from turning it into the text "null" when a String is asked for. A negative or too-large
        // index gives null rather than an exception.
        if (jsonArray == null || index < 0 || index >= jsonArray.length() || jsonArray.isNull(index)) {
            return null;
        }
        return convert(jsonArray.opt(index), clazz);
    }

    /**
     * Elements that cannot be read as the type are left out.
     */
    public static <T> List<T> JSONArrayToList(JSONArray jsonArray, Class<T> clazz) {
        // The result is always a new list, empty for a null array, so callers can iterate without
        // a null check.
        List<T> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        for (int index = 0; index < jsonArray.length(); index++) {
            T value = getParamFromJSONArray(jsonArray, index, clazz);
            // Elements are tested one by one and order is kept among those that pass: [1, "a", 2]
            // read as Integer gives [1, 2], because "a" is neither an Integer nor a Number.
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Objects are filtered the same way: {"a":"x","b":1} read as String keeps both keys, with b
     * becoming "1" through toString. Key order is not kept, since the result is a HashMap.
     */
    public static <T> Map<String, T> JSONObjectToMap(JSONObject jsonObject, Class<T> clazz) {
        Map<String, T> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            T value = convert(jsonObject.opt(key), clazz);
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * The list is the array at index 0 of the event parameters: objects with userId and quality.
     */
    public static List<TUICommonDefine.NetworkQualityInfo> getQualityInfoListFromJSONArray(JSONArray jsonArray) {
        List<TUICommonDefine.NetworkQualityInfo> list = new ArrayList<>();
        // Only element 0 is read, and it must itself be an array; entries inside it that are not
        // objects are skipped. [[{"userId":"u1","quality":2}]] yields one entry for u1.
        for (JSONObject item : JSONArrayToList(getParamFromJSONArray(jsonArray, 0, JSONArray.class), JSONObject.class)) {
            TUICommonDefine.NetworkQualityInfo info = new TUICommonDefine.NetworkQualityInfo();
            info.userId = item.optString("userId");
            // A missing userId reads as the empty string and a missing quality as 0 before fromInt
            // maps it.
            info.quality = TUICommonDefine.NetworkQuality.fromInt(item.optInt("quality"));
            list.add(info);
        }
        return list;
    }

    public static TUIRoomDefine.RoomTextMessage getRoomTextMessageFromJSONObject(JSONObject jsonObject) {
        TUIRoomDefine.RoomTextMessage message = new TUIRoomDefine.RoomTextMessage();
        // A null object still yields a message, with every field left at its default.
        if (jsonObject == null) {
            return message;
        }
        // The opt getters never throw: absent strings become "" and absent numbers 0, so a partial
        // payload still builds a message.
        message.roomId = jsonObject.optString("roomId");
        // A missing sender becomes an empty UserInfo rather than null.
        message.sender = getUserInfo(jsonObject.optJSONObject("sender"));
        message.textContent = jsonObject.optString("textContent");
        message.timestampInSecond = jsonObject.optLong("timestampInSecond");
        message.sequence = jsonObject.optLong("sequence");
        // A missing extensionInfo gives an empty map; values that are not strings are kept through
        // toString.
        message.extensionInfo = JSONObjectToMap(jsonObject.optJSONObject("extensionInfo"), String.class);
        return message;
    }

    public static TUIRoomDefine.RoomCustomMessage getRoomCustomMessageFromJSONObject(JSONObject jsonObject) {
        TUIRoomDefine.RoomCustomMessage message = new TUIRoomDefine.RoomCustomMessage();
        if (jsonObject == null) {
            return message;
        }
        message.roomId = jsonObject.optString("roomId");
        message.businessId = jsonObject.optString("businessId");
        message.sender = getUserInfo(jsonObject.optJSONObject("sender"));
        message.data = jsonObject.optString("data");
        message.timestampInSecond = jsonObject.optLong("timestampInSecond");
        message.sequence = jsonObject.optLong("sequence");
        return message;
    }

    public static List<TUIRoomDefine.SeatFullInfo> getSeatListFromJSONArray(JSONArray jsonArray) {
        List<TUIRoomDefine.SeatFullInfo> seatList = new ArrayList<>();
        // Elements that are not objects are dropped, so the seat list can be shorter than the
        // array. Each missing field keeps its opt default, so an absent seatIndex reads as 0.
        for (JSONObject item : JSONArrayToList(jsonArray, JSONObject.class)) {
            TUIRoomDefine.SeatFullInfo seat = new TUIRoomDefine.SeatFullInfo();
            seat.roomId = item.optString("roomId");
            seat.seatIndex = item.optInt("seatIndex");
            seat.isSeatLocked = item.optBoolean("isSeatLocked");
            seat.userId = item.optString("userId");
            seat.userName = item.optString("userName");
            seat.userAvatar = item.optString("userAvatar");
            // Status fields arrive as ints and are mapped by each enum's fromInt.
            seat.userMicrophoneStatus = TUIRoomDefine.DeviceStatus.fromInt(item.optInt("userMicrophoneStatus"));
            seat.userCameraStatus = TUIRoomDefine.DeviceStatus.fromInt(item.optInt("userCameraStatus"));
            seat.userSuspendStatus = TUIRoomDefine.SuspendStatus.fromInt(item.optInt("userSuspendStatus"));
            seat.isFeaturedHost = item.optBoolean("isFeaturedHost");
            seat.x = item.optInt("x");
            seat.y = item.optInt("y");
            seat.width = item.optInt("width");
            seat.height = item.optInt("height");
            seat.zorder = item.optInt("zorder");
            seatList.add(seat);
        }
        return seatList;
    }

    public static List<TUIRoomDefine.UserInfo> getUserInfoListFromJSONArray(JSONArray jsonArray) {
        List<TUIRoomDefine.UserInfo> userList = new ArrayList<>();
        for (JSONObject item : JSONArrayToList(jsonArray, JSONObject.class)) {
            // Each object goes through getUserInfo, so users here are parsed the same way as
            // message senders.
            userList.add(getUserInfo(item));
        }
        return userList;
    }

    /**
     * The object holds userInfoList (an array of users) and cursor.
     */
    public static TUIRoomDefine.UserSearchResult getUserSearchResultFromJSONObject(JSONObject jsonObject) {
        TUIRoomDefine.UserSearchResult result = new TUIRoomDefine.UserSearchResult();
        if (jsonObject == null) {
            // The list is set even for null input, so callers can iterate without checking; cursor
            // stays at its default.
            result.userInfoList = new ArrayList<>();
            return result;
        }
        // An absent or non-array userInfoList gives an empty list through the null path of
        // JSONArrayToList.
        result.userInfoList = getUserInfoListFromJSONArray(jsonObject.optJSONArray("userInfoList"));
        result.cursor = jsonObject.optString("cursor");
        return result;
    }

    public static JSONObject roomIdToJsonObject(TUICommonDefine.RoomId roomId) {
        JSONObject jsonObject = new JSONObject();
        if (roomId == null) {
            // Null yields an empty object, not null, so the result can be nested with put, as
            // callParamsToJsonObject does.
            return jsonObject;
        }
        try {
            jsonObject.put("intRoomId", roomId.intRoomId);
            // A null string is written as "" because org.json's put with a null value removes the
            // key instead of storing it. Both keys are therefore always present.
            jsonObject.put("strRoomId", roomId.strRoomId == null ? "" : roomId.strRoomId);
        } catch (JSONException e) {
            LiteavLog.e(TAG, "roomIdToJsonObject error:" + e.getMessage());
        }
        return jsonObject;
    }

    public static JSONObject callParamsToJsonObject(TUICallDefine.CallParams params) {
        JSONObject jsonObject = new JSONObject();
        if (params == null) {
            return jsonObject;
        }
        try {
            jsonObject.put("roomId", roomIdToJsonObject(params.roomId));
            // chatGroupId follows the same rule, while roomId is always an object, possibly empty.
            jsonObject.put("chatGroupId", params.chatGroupId == null ? "" : params.chatGroupId);
        } catch (JSONException e) {
            LiteavLog.e(TAG, "callParamsToJsonObject error:" + e.getMessage());
        }
        return jsonObject;
    }

    private static TUIRoomDefine.UserInfo getUserInfo(JSONObject jsonObject) {
        return jsonObject == null ? new TUIRoomDefine.UserInfo() : TUIDefineConvert.convertJSONToUserInfo(jsonObject);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, Class<T> clazz) {
        // The first test wins: a value already of the requested type, such as a JSONObject or a
        // String, is returned as is. A null value never passes isInstance.
        if (clazz.isInstance(value)) {
            return (T) value;
        }
        if (clazz == String.class) {
            // Any non-null value can be read as a String: 5 becomes "5", and a nested object
            // becomes its JSON text.
            return value == null ? null : (T) value.toString();
        }
        if (clazz == Integer.class && value instanceof Number) {
            // intValue truncates: 2.9 reads as 2, and a long outside the int range wraps.
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (clazz == TUICommonDefine.RoomId.class && value instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) value;
            TUICommonDefine.RoomId roomId = new TUICommonDefine.RoomId();
            // Missing fields read as 0 and "".
            roomId.intRoomId = jsonObject.optInt("intRoomId");
            roomId.strRoomId = jsonObject.optString("strRoomId");
            return (T) roomId;
        }
        if (clazz.isEnum() && value instanceof Number) {
            T[] constants = clazz.getEnumConstants();
            int ordinal = ((Number) value).intValue();
            // Ordinal 1 gives the second constant; for an enum of three constants, 3 or -1 gives
            // null. A double such as 1.7 is first truncated to 1.
            return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
        }
        // Any other pairing, such as a String asked for as Integer, falls through to null.
        return null;
    }
}
