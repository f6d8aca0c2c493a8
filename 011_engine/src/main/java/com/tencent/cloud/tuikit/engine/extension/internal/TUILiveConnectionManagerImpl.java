/*
 * Bridges the Java live-connection API to a native manager held as a raw handle, covering requests
 * to connect, cancel, accept, reject, mute and disconnect between rooms. Each outgoing call is
 * posted to the main thread, wraps the user callback in a small Jni adapter, and passes it with
 * the handle to a static native method; the native side later calls onSuccess or onError on that
 * adapter. Incoming events arrive through @CalledByNative methods on this instance. These parse
 * JSON strings into ConnectionUser objects and fan them out to a snapshot of the registered
 * observers. destroy zeroes the handle, and after that every outgoing call silently does nothing.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;
import com.tencent.liteav.base.util.LiteavLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JNINamespace("tuikit::extension")
public final class TUILiveConnectionManagerImpl extends TUILiveConnectionManager {
    private static final String TAG = "TUILiveConnectionManagerImpl";

    /**
     * Copy-on-write, so native event threads can iterate it while the main thread adds or removes
     * observers.
     */
    private final List<Observer> mObserverList = new CopyOnWriteArrayList<>();
    private final Handler        mMainHandler  = new Handler(Looper.getMainLooper());

    /**
     * Zero means there is no native peer: either the object was constructed with 0 or destroy has
     * run. Every native call checks it inside a main-thread runnable, so these checks and
     * destroy's write happen on the same thread.
     */
    private long mNativeLiveConnectionManagerJni;

    public TUILiveConnectionManagerImpl(long nativeLiveConnectionManagerJni) {
        mNativeLiveConnectionManagerJni = nativeLiveConnectionManagerJni;
        // With a zero handle no native observer is registered, so none of the event methods below
        // will be called.
        if (mNativeLiveConnectionManagerJni != 0) {
            nativeSetObserver(mNativeLiveConnectionManagerJni, this);
        }
    }

    @Override
    public void addObserver(Observer observer) {
        runOnMainThread(() -> {
            // The check and the add both run on the main thread, so an observer registered twice
            // is held once and notified once per event.
            if (!mObserverList.contains(observer)) {
                mObserverList.add(observer);
            }
        });
    }

    @Override
    public void removeObserver(Observer observer) {
        runOnMainThread(() -> mObserverList.remove(observer));
    }

    @Override
    public void requestConnection(List<String> roomIdList, int timeout, String extensionInfo,
                                  ConnectionRequestCallback callback) {
        // Validated synchronously on the caller's thread before posting, so this error fires
        // immediately and on that thread, unlike results from the native call.
        if (roomIdList == null) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.INVALID_PARAMETER, "roomIdList is null");
            }
            return;
        }
        runOnMainThread(() -> {
            // When the handle is zero the request is dropped and the callback is never invoked,
            // neither for success nor for error.
            if (mNativeLiveConnectionManagerJni != 0) {
                // The list is copied to an array when the runnable runs, so changes the caller
                // makes to roomIdList before then are included.
                nativeRequestConnection(mNativeLiveConnectionManagerJni, roomIdList.toArray(new String[0]),
                        timeout, extensionInfo, new ConnectionRequestCallbackJni(callback));
            }
        });
    }

    @Override
    public void cancelConnectionRequest(List<String> roomIdList, TUIRoomDefine.ActionCallback callback) {
        if (roomIdList == null) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.INVALID_PARAMETER, "roomIdList is null");
            }
            return;
        }
        runOnMainThread(() -> {
            if (mNativeLiveConnectionManagerJni != 0) {
                nativeCancelConnectionRequest(mNativeLiveConnectionManagerJni, roomIdList.toArray(new String[0]),
                        new ActionCallbackJni(callback));
            }
        });
    }

    @Override
    public void acceptConnection(String roomId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            if (mNativeLiveConnectionManagerJni != 0) {
                nativeAcceptConnection(mNativeLiveConnectionManagerJni, roomId, new ActionCallbackJni(callback));
            }
        });
    }

    @Override
    public void rejectConnection(String roomId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            if (mNativeLiveConnectionManagerJni != 0) {
                nativeRejectConnection(mNativeLiveConnectionManagerJni, roomId, new ActionCallbackJni(callback));
            }
        });
    }

    @Override
    public void disconnect(TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            if (mNativeLiveConnectionManagerJni != 0) {
                nativeDisconnect(mNativeLiveConnectionManagerJni, new ActionCallbackJni(callback));
            }
        });
    }

    @Override
    public void muteConnection(String roomId, boolean isMute, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            if (mNativeLiveConnectionManagerJni != 0) {
                nativeMuteConnection(mNativeLiveConnectionManagerJni, roomId, isMute, new ActionCallbackJni(callback));
            }
        });
    }

    /**
     * Posted rather than run inline, so calls already queued ahead of it still reach native and
     * calls queued after it are dropped. Events arriving later find the observer list empty and
     * return without parsing.
     */
    public void destroy() {
        runOnMainThread(() -> {
            mObserverList.clear();
            mNativeLiveConnectionManagerJni = 0;
        });
    }

    private static native void nativeSetObserver(long nativeLiveConnectionManagerJni, Object observer);

    private static native void nativeRequestConnection(long nativeLiveConnectionManagerJni, String[] roomIdList,
                                                       int timeout, String extensionInfo,
                                                       ConnectionRequestCallbackJni callback);

    private static native void nativeCancelConnectionRequest(long nativeLiveConnectionManagerJni, String[] roomIdList,
                                                             ActionCallbackJni callback);

    private static native void nativeAcceptConnection(long nativeLiveConnectionManagerJni, String roomId,
                                                      ActionCallbackJni callback);

    private static native void nativeRejectConnection(long nativeLiveConnectionManagerJni, String roomId,
                                                      ActionCallbackJni callback);

    private static native void nativeDisconnect(long nativeLiveConnectionManagerJni, ActionCallbackJni callback);

    private static native void nativeMuteConnection(long nativeLiveConnectionManagerJni, String roomId, boolean isMute,
                                                    ActionCallbackJni callback);

    @SuppressWarnings("unused")
    @CalledByNative
    private void onConnectionUserListChanged(String connectedListStr, String joinedListStr, String leavedListStr) {
        // Runs on whichever thread native calls from; nothing in the event methods posts to the
        // main thread.
        List<Observer> observers = copyOnReadListeners();
        // Returning early avoids parsing JSON that no observer would receive.
        if (observers.isEmpty()) {
            return;
        }
        // Each string is a JSON array. A null or malformed string yields an empty or partial list
        // rather than null, so observers never receive null lists.
        List<ConnectionUser> connectedList = convertJsonToConnectionUserList(connectedListStr);
        List<ConnectionUser> joinedList    = convertJsonToConnectionUserList(joinedListStr);
        List<ConnectionUser> leavedList    = convertJsonToConnectionUserList(leavedListStr);
        for (Observer observer : observers) {
            observer.onConnectionUserListChanged(connectedList, joinedList, leavedList);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    private void onConnectionRequestReceived(String inviterStr, String inviteeListStr, String extensionInfo) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        // Unlike the lists, a single user converts to null when its string is empty or any field
        // is missing, so observers can receive a null inviter.
        ConnectionUser       inviter     = convertJsonToConnectionUser(inviterStr);
        List<ConnectionUser> inviteeList = convertJsonToConnectionUserList(inviteeListStr);
        for (Observer observer : observers) {
            observer.onConnectionRequestReceived(inviter, inviteeList, extensionInfo);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    private void onConnectionRequestCancelled(String inviterStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        ConnectionUser inviter = convertJsonToConnectionUser(inviterStr);
        for (Observer observer : observers) {
            observer.onConnectionRequestCancelled(inviter);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    private void onConnectionRequestAccept(String inviteeStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        ConnectionUser invitee = convertJsonToConnectionUser(inviteeStr);
        for (Observer observer : observers) {
            observer.onConnectionRequestAccept(invitee);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    private void onConnectionRequestReject(String inviteeStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        ConnectionUser invitee = convertJsonToConnectionUser(inviteeStr);
        for (Observer observer : observers) {
            observer.onConnectionRequestReject(invitee);
        }
    }

    /**
     * Both users are parsed independently, so one can be null while the other is valid.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    private void onConnectionRequestTimeout(String inviterStr, String inviteeStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        ConnectionUser inviter = convertJsonToConnectionUser(inviterStr);
        ConnectionUser invitee = convertJsonToConnectionUser(inviteeStr);
        for (Observer observer : observers) {
            observer.onConnectionRequestTimeout(inviter, invitee);
        }
    }

    /**
     * Always posts, even from the main thread, so every public method returns before its work
     * runs. The conference list manager's helper instead runs inline when already on the main
     * thread.
     */
    private void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * Returns an independent copy, so observers added or removed while an event is being
     * dispatched do not change who receives that event.
     */
    private List<Observer> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    /**
     * Expects a JSON array whose elements are each read as a string and parsed as one user object;
     * entries that fail to convert are dropped. Example: three entries where the second lacks
     * "avatarUrl" give a two-element list.
     */
    private static List<TUILiveConnectionManager.ConnectionUser> convertJsonToConnectionUserList(String jsonStr) {
        List<TUILiveConnectionManager.ConnectionUser> connectionUserList = new ArrayList<>();
        if (jsonStr != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int index = 0; index < jsonArray.length(); index++) {
                    TUILiveConnectionManager.ConnectionUser connectionUser =
                            convertJsonToConnectionUser(jsonArray.getString(index));
                    if (connectionUser != null) {
                        connectionUserList.add(connectionUser);
                    }
                }
            } catch (JSONException e) {
                // A parse error partway through ends the loop, and the users already added are
                // still returned.
                LiteavLog.e(TAG, e.getLocalizedMessage());
            }
        }
        return connectionUserList;
    }

    private static TUILiveConnectionManager.ConnectionUser convertJsonToConnectionUser(String jsonStr) {
        // Null and "" both return null without logging, while malformed JSON is logged.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        TUILiveConnectionManager.ConnectionUser connectionUser = new TUILiveConnectionManager.ConnectionUser();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString and getLong throw on a missing key, so all five fields are required and
            // one absent field discards the whole user.
            connectionUser.userId = jsonObject.getString("userId");
            connectionUser.userName = jsonObject.getString("userName");
            connectionUser.avatarUrl = jsonObject.getString("avatarUrl");
            connectionUser.roomId = jsonObject.getString("roomId");
            connectionUser.joinConnectionTime = jsonObject.getLong("joinConnectionTime");
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
            return null;
        }
        return connectionUser;
    }

    /**
     * Adapter the native layer calls back with per-user results; it holds the caller's callback,
     * which may be null.
     */
    private static final class ConnectionRequestCallbackJni {
        private final ConnectionRequestCallback mCallback;

        public ConnectionRequestCallbackJni(ConnectionRequestCallback callback) {
            mCallback = callback;
        }

        @SuppressWarnings("unused")
        @CalledByNative("ConnectionRequestCallbackJni")
        public void onSuccess(String jsonStr) {
            if (mCallback != null) {
                // Built before parsing, so onSuccess is still delivered after a parse error, with
                // the entries read so far or none.
                Map<String, ConnectionCode> resultMap = new HashMap<>();
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        String   userId    = jsonObject.getString("userId");
                        int      errorCode = jsonObject.getInt("errorCode");
                        // Each raw integer is mapped through ConnectionCode.fromInt. If the same
                        // userId appears twice, the later entry replaces the earlier one in the
                        // map.
                        ConnectionCode code = ConnectionCode.fromInt(errorCode);
                        resultMap.put(userId, code);
                    }
                } catch (JSONException e) {
                    LiteavLog.e(TAG, e.getLocalizedMessage());
                }

                mCallback.onSuccess(resultMap);
            }
        }

        @SuppressWarnings("unused")
        @CalledByNative("ConnectionRequestCallbackJni")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Adapter for calls with no result payload; native reports the outcome through these methods,
     * and each is forwarded to the caller's ActionCallback when one was given.
     */
    private static class ActionCallbackJni {
        private final TUIRoomDefine.ActionCallback mCallback;

        public ActionCallbackJni(TUIRoomDefine.ActionCallback callback) {
            this.mCallback = callback;
        }

        @SuppressWarnings("unused")
        @CalledByNative("ActionCallbackJni")
        public void onSuccess() {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @SuppressWarnings("unused")
        @CalledByNative("ActionCallbackJni")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    };
}
