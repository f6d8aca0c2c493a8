/*
 * Definitions of the call engine: media type, role and end reason of a call, the parameters of a
 * call and the extra information handed to observers. The enums cross to the native pipeline as
 * their ordinal, so their order is the wire format.
 */
package com.tencent.cloud.tuikit.engine.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

public class TUICallDefine {

    public enum MediaType {
        Unknown,
        Audio,
        Video,
    }

    public enum Role {
        None,
        Caller,
        Called,
    }

    public enum CallEndReason {
        Unknown,
        Hangup,
        Reject,
        NoResponse,
        Offline,
        LineBusy,
        Canceled,
    }

    public static class CallParams {
        public TUICommonDefine.RoomId roomId;
        public String chatGroupId;
    }

    public static class CallObserverExtraInfo {
        public TUICommonDefine.RoomId roomId;
        public Role role;
        public String userData;
        public String chatGroupId;
        public boolean isEphemeralCall;

        @Override
        public String toString() {
            return "CallObserverExtraInfo{roomId=" + roomId + ", role=" + role + ", userData=" + userData
                    + ", chatGroupId=" + chatGroupId + ", isEphemeralCall=" + isEphemeralCall + '}';
        }
    }

    public static class RecentCallsFilter {
    }
}
