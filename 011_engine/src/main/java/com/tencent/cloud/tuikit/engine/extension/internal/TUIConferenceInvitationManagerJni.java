/*
 * Bridges TUIConferenceInvitationManager to the native invitation manager. Requests go down with
 * the conference id and plain arrays; results and events come back as JSON: a room in the keys of
 * TUIConstantDefine, an invitation as {"inviter": user, "invitee": user}, an invite result as
 * {userId: code}, a page of invitations as {"cursor": ..., "invitationList": [...]}.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.internal.TUIDefineConvert;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;
import com.tencent.liteav.base.util.LiteavLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JNINamespace("tuikit::extension")
public class TUIConferenceInvitationManagerJni {
    private static final String                                        TAG           = "TUIConferenceInvitationManagerJni";
    /**
     * Passed as the first argument of every native call; zero means there is no native manager,
     * and every public request method checks for that before calling down.
     */
    private final        long                                          mNativeTUIConferenceInvitationManagerJni;
    /**
     * Copy-on-write, so each event loop iterates over a snapshot. An observer that adds or removes
     * observers inside its callback changes later dispatches, not the one in progress, and no
     * ConcurrentModificationException can arise.
     */
    private final        List<TUIConferenceInvitationManager.Observer> mObserverList = new CopyOnWriteArrayList<>();

    /**
     * The observer is registered only for a non-zero handle; with zero, the object still accepts
     * observers but makes no native call at all.
     */
    public TUIConferenceInvitationManagerJni(long nativeConferenceInvitationManagerJni) {
        mNativeTUIConferenceInvitationManagerJni = nativeConferenceInvitationManagerJni;
        if (mNativeTUIConferenceInvitationManagerJni != 0) {
            nativeSetObserver(mNativeTUIConferenceInvitationManagerJni, this);
        }
    }

    /**
     * Null and already registered observers are ignored, so adding the same observer twice still
     * gives one delivery per event.
     */
    public void addObserver(TUIConferenceInvitationManager.Observer observer) {
        if (observer == null || mObserverList.contains(observer)) {
            return;
        }
        mObserverList.add(observer);
    }

    /**
     * Null is ignored, and removing an observer that was never added changes nothing.
     */
    public void removeObserver(TUIConferenceInvitationManager.Observer observer) {
        if (observer == null) {
            return;
        }
        mObserverList.remove(observer);
    }

    /**
     * A null extension is sent as an empty string and a null user list as an empty array. The
     * reply comes back through an InviteUsersCallback wrapper, which turns the JSON into a
     * per-user code map.
     */
    public void inviteUsers(String conferenceId, List<String> userIdList, int timeout, String extension,
                            TUIConferenceInvitationManager.InviteUsersCallback callback) {
        // The helper below accepts only an ActionCallback, so this zero check is written out here
        // for the invite callback type.
        if (mNativeTUIConferenceInvitationManagerJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "conferenceInvitationManager is null");
            }
            return;
        }
        nativeInviteUsers(mNativeTUIConferenceInvitationManagerJni, conferenceId, toArray(userIdList), timeout,
                extension == null ? "" : extension, new InviteUsersCallback(callback));
    }

    public void cancelInvitation(String conferenceId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        if (isConferenceInvitationManagerNull(callback)) {
            return;
        }
        nativeCancelInvitation(mNativeTUIConferenceInvitationManagerJni, conferenceId, toArray(userIdList),
                new ActionCallback(callback));
    }

    /**
     * Like cancelInvitation and reject, this relies on isConferenceInvitationManagerNull and
     * returns as soon as it reports true.
     */
    public void accept(String conferenceId, TUIRoomDefine.ActionCallback callback) {
        if (isConferenceInvitationManagerNull(callback)) {
            return;
        }
        nativeAccept(mNativeTUIConferenceInvitationManagerJni, conferenceId, new ActionCallback(callback));
    }

    public void reject(String conferenceId, TUIConferenceInvitationManager.RejectedReason reason,
                       TUIRoomDefine.ActionCallback callback) {
        if (isConferenceInvitationManagerNull(callback)) {
            return;
        }
        // A null reason is sent as REJECT_TO_ENTER's value, so the native side always receives a
        // concrete reason code.
        int reasonValue = reason == null ? TUIConferenceInvitationManager.RejectedReason.REJECT_TO_ENTER.getValue()
                : reason.getValue();
        nativeReject(mNativeTUIConferenceInvitationManagerJni, conferenceId, reasonValue, new ActionCallback(callback));
    }

    public void getInvitationList(String conferenceId, String cursor, int count,
                                  TUIConferenceInvitationManager.GetInvitationListCallback callback) {
        if (mNativeTUIConferenceInvitationManagerJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "conferenceInvitationManager is null");
            }
            return;
        }
        // A null cursor is sent as an empty string; pass the cursor from each result into the next
        // call to page onward.
        nativeGetInvitationList(mNativeTUIConferenceInvitationManagerJni, conferenceId, cursor == null ? "" : cursor,
                count, new GetInvitationListCallback(callback));
    }

    /**
     * Each native method is static and receives the handle explicitly, so it depends on the zero
     * check made by the public method that calls it.
     */
    private static native void nativeSetObserver(long nativeObject, Object observer);
    private static native void nativeInviteUsers(long nativeObject, String conferenceId, String[] userIdList, int timeout,
                                                 String extension, InviteUsersCallback callback);
    private static native void nativeCancelInvitation(long nativeObject, String conferenceId, String[] userIdList,
                                                      ActionCallback callback);
    private static native void nativeAccept(long nativeObject, String conferenceId, ActionCallback callback);
    private static native void nativeReject(long nativeObject, String conferenceId, int reason, ActionCallback callback);
    private static native void nativeGetInvitationList(long nativeObject, String conferenceId, String cursor, int count,
                                                       GetInvitationListCallback callback);

    /**
     * The room and invitation arrive as JSON strings and are parsed once, before the loop, so
     * every observer receives the same objects. A malformed invitation string yields an empty
     * Invitation rather than stopping dispatch.
     */
    @CalledByNative
    public void onReceiveInvitation(String roomInfoStr, String invitationStr, String extensionInfo) {
        TUIRoomDefine.RoomInfo roomInfo = TUIDefineConvert.convertStringToRoomInfo(roomInfoStr);
        TUIConferenceInvitationManager.Invitation invitation = convertToInvitation(invitationStr);
        for (TUIConferenceInvitationManager.Observer observer : mObserverList) {
            observer.onReceiveInvitation(roomInfo, invitation, extensionInfo);
        }
    }

    @CalledByNative
    public void onInvitationCancelled(String roomInfoStr, String invitationStr) {
        TUIRoomDefine.RoomInfo roomInfo = TUIDefineConvert.convertStringToRoomInfo(roomInfoStr);
        TUIConferenceInvitationManager.Invitation invitation = convertToInvitation(invitationStr);
        for (TUIConferenceInvitationManager.Observer observer : mObserverList) {
            observer.onInvitationCancelled(roomInfo, invitation);
        }
    }

    @CalledByNative
    public void onInvitationAccepted(String roomInfoStr, String invitationStr) {
        TUIRoomDefine.RoomInfo roomInfo = TUIDefineConvert.convertStringToRoomInfo(roomInfoStr);
        TUIConferenceInvitationManager.Invitation invitation = convertToInvitation(invitationStr);
        for (TUIConferenceInvitationManager.Observer observer : mObserverList) {
            observer.onInvitationAccepted(roomInfo, invitation);
        }
    }

    @CalledByNative
    public void onInvitationRejected(String roomInfoStr, String invitationStr, int reason) {
        TUIRoomDefine.RoomInfo roomInfo = TUIDefineConvert.convertStringToRoomInfo(roomInfoStr);
        TUIConferenceInvitationManager.Invitation invitation = convertToInvitation(invitationStr);
        // The native int reason is mapped with RejectedReason.fromInt once, then shared by all
        // observers.
        TUIConferenceInvitationManager.RejectedReason rejectedReason =
                TUIConferenceInvitationManager.RejectedReason.fromInt(reason);
        for (TUIConferenceInvitationManager.Observer observer : mObserverList) {
            observer.onInvitationRejected(roomInfo, invitation, rejectedReason);
        }
    }

    /**
     * Native code calls this wrapper, never the user callback directly; a null user callback turns
     * both methods into no-ops.
     */
    static class ActionCallback {
        private final TUIRoomDefine.ActionCallback mCallback;

        ActionCallback(TUIRoomDefine.ActionCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("ActionCallback")
        public void onSuccess() {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @CalledByNative("ActionCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                // The native int code is converted to TUICommonDefine.Error through fromInt before
                // it reaches the user callback.
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    static class InviteUsersCallback {
        private final TUIConferenceInvitationManager.InviteUsersCallback mCallback;

        InviteUsersCallback(TUIConferenceInvitationManager.InviteUsersCallback callback) {
            mCallback = callback;
        }

        /**
         * The result is a JSON object mapping each invited user id to its InvitationCode value.
         */
        @CalledByNative("InviteUsersCallback")
        public void onSuccess(String resultStr) {
            // Returns before parsing when no callback was given, so an unparseable reply is not
            // even logged in that case.
            if (mCallback == null) {
                return;
            }
            // Example: {"u1":0,"u2":1} yields u1 mapped to InvitationCode.fromInt(0) and u2 to
            // fromInt(1). On a parse error the failure is logged, and the entries read before it
            // are still delivered through onSuccess, so the map can be partial or empty; onError
            // is not called.
            Map<String, TUIConferenceInvitationManager.InvitationCode> resultMap = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String userId = keys.next();
                    resultMap.put(userId,
                            TUIConferenceInvitationManager.InvitationCode.fromInt(jsonObject.getInt(userId)));
                }
            } catch (JSONException e) {
                LiteavLog.e(TAG, "inviteUsers result error:" + e.getMessage());
            }
            mCallback.onSuccess(resultMap);
        }

        @CalledByNative("InviteUsersCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Same wrapper pattern for paged invitation lists; the reply is parsed into an
     * InvitationListResult.
     */
    static class GetInvitationListCallback {
        private final TUIConferenceInvitationManager.GetInvitationListCallback mCallback;

        GetInvitationListCallback(TUIConferenceInvitationManager.GetInvitationListCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("GetInvitationListCallback")
        public void onSuccess(String resultStr) {
            if (mCallback == null) {
                return;
            }
            TUIConferenceInvitationManager.InvitationListResult result =
                    new TUIConferenceInvitationManager.InvitationListResult();
            // Created before parsing, so onSuccess never receives a null list, even when the reply
            // cannot be parsed.
            result.invitationList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                result.cursor = jsonObject.optString("cursor");
                // The invitationList key is required. If it is missing, the list stays empty, but
                // the cursor read just above is kept. If an entry midway fails, the entries before
                // it stay in the list and the result is still delivered as a success.
                JSONArray invitations = jsonObject.getJSONArray("invitationList");
                for (int index = 0; index < invitations.length(); index++) {
                    result.invitationList.add(convertToInvitation(invitations.getJSONObject(index)));
                }
            } catch (JSONException e) {
                LiteavLog.e(TAG, "getInvitationList result error:" + e.getMessage());
            }
            mCallback.onSuccess(result);
        }

        @CalledByNative("GetInvitationListCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * A parse failure, including a missing inviter or invitee, is logged and yields a fresh
     * Invitation, so event dispatch still goes ahead.
     */
    private static TUIConferenceInvitationManager.Invitation convertToInvitation(String invitationStr) {
        try {
            return convertToInvitation(new JSONObject(invitationStr));
        } catch (JSONException e) {
            LiteavLog.e(TAG, "invitation convert error:" + e.getMessage());
            return new TUIConferenceInvitationManager.Invitation();
        }
    }

    /**
     * Both the inviter and invitee objects are required; if either is missing, JSONException is
     * thrown to the caller, and both callers catch it and log it.
     */
    private static TUIConferenceInvitationManager.Invitation convertToInvitation(JSONObject jsonObject) throws JSONException {
        TUIConferenceInvitationManager.Invitation invitation = new TUIConferenceInvitationManager.Invitation();
        invitation.inviter = TUIDefineConvert.convertJSONToUserInfo(jsonObject.getJSONObject("inviter"));
        invitation.invitee = TUIDefineConvert.convertJSONToUserInfo(jsonObject.getJSONObject("invitee"));
        return invitation;
    }

    /**
     * A null list becomes an empty array, so native code never receives a null String[].
     */
    private static String[] toArray(List<String> userIdList) {
        return userIdList == null ? new String[0] : userIdList.toArray(new String[0]);
    }

    /**
     * When no native manager exists, this reports FAILED to the callback, if there is one, and
     * returns true; callers must return at once on true.
     */
    private boolean isConferenceInvitationManagerNull(TUIRoomDefine.ActionCallback callback) {
        if (mNativeTUIConferenceInvitationManagerJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "conferenceInvitationManager is null");
            }
            return true;
        }
        return false;
    }
}
