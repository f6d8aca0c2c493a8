/*
 * Declares the cross-room connection API that an implementation fills in. A host calls
 * requestConnection for a list of rooms, with a timeout in seconds, and gets one ConnectionCode
 * per room back. The invited side answers with acceptConnection or rejectConnection, while
 * cancelConnectionRequest, disconnect and muteConnection act on a pending request or an existing
 * link. Events on either side reach registered Observer instances as ConnectionUser records, and
 * raw result ints are mapped back with ConnectionCode.fromInt.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;
import java.util.Map;

/**
 * 跨房连线
 */
public abstract class TUILiveConnectionManager {

    public abstract void addObserver(Observer observer);

    public abstract void removeObserver(Observer observer);

    /**
     * 向其他房间发起连线请求
     *
     * @param roomIdList    被邀请的房间号列表
     * @param timeout       超时时间（秒）
     * @param extensionInfo 扩展信息
     * @param callback      每个房间的请求结果
     */
    public abstract void requestConnection(List<String> roomIdList, int timeout, String extensionInfo,
                                           ConnectionRequestCallback callback);

    public abstract void cancelConnectionRequest(List<String> roomIdList, TUIRoomDefine.ActionCallback callback);

    public abstract void acceptConnection(String roomId, TUIRoomDefine.ActionCallback callback);

    public abstract void rejectConnection(String roomId, TUIRoomDefine.ActionCallback callback);

    public abstract void disconnect(TUIRoomDefine.ActionCallback callback);

    public abstract void muteConnection(String roomId, boolean isMute, TUIRoomDefine.ActionCallback callback);

    /**
     * 连线用户
     */
    public static class ConnectionUser {
        public String roomId;
        public String userId;
        public String userName;
        public String avatarUrl;
        public long   joinConnectionTime;
    }

    /**
     * 向单个房间发起连线请求的结果
     */
    public enum ConnectionCode {
        UNKNOWN(-1),
        SUCCESS(0),
        ROOM_NOT_EXIST(1);

        int mValue;

        ConnectionCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear scan over the three constants; a value with no match falls back to UNKNOWN
         * instead of throwing. Example: fromInt(1) returns ROOM_NOT_EXIST, fromInt(5) returns
         * UNKNOWN by fallback, and fromInt(-1) also returns UNKNOWN, by a direct match.
         */
        public static ConnectionCode fromInt(int value) {
            for (ConnectionCode code : ConnectionCode.values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }
    }

    public interface ConnectionRequestCallback {
        /**
         * Gets one code per requested room, so a single call can report SUCCESS for some rooms and
         * ROOM_NOT_EXIST for others.
         */
        void onSuccess(Map<String, ConnectionCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the events it handles.
     */
    public static abstract class Observer {
        public void onConnectionUserListChanged(List<ConnectionUser> connectedList, List<ConnectionUser> joinedList,
                                                List<ConnectionUser> leavedList) {
        }

        public void onConnectionRequestReceived(ConnectionUser inviter, List<ConnectionUser> inviteeList,
                                                String extensionInfo) {
        }

        public void onConnectionRequestCancelled(ConnectionUser inviter) {
        }

        public void onConnectionRequestAccept(ConnectionUser invitee) {
        }

        public void onConnectionRequestReject(ConnectionUser invitee) {
        }

        /**
         * Unlike the other request events, a timeout carries both the inviter and the invitee, so
         * one handler can tell which side this room was on.
         */
        public void onConnectionRequestTimeout(ConnectionUser inviter, ConnectionUser invitee) {
        }
    }
}
