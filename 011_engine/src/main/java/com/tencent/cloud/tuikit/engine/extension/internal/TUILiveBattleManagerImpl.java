/*
 * Connects a Java battle API to a native manager reached through a long handle. Public calls are
 * posted to the main looper. There they check the handle and forward plain arguments, with lists
 * turned into String arrays, plus small wrapper objects that native code calls back when the
 * operation finishes. Native code calls the annotated event methods with JSON strings. Each one
 * snapshots the observer list, stops early if it is empty, parses the JSON into BattleInfo or
 * BattleUser objects and hands them to every observer. The handle and observer list are shared
 * state; destroy empties the list and zeroes the handle, so any posted call that runs after it
 * forwards nothing.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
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

/**
 * Event methods do not switch threads, so observers run on whatever thread native code uses to
 * call in, while the public methods run their work on the main thread.
 */
@JNINamespace("tuikit::extension")
public final class TUILiveBattleManagerImpl extends TUILiveBattleManager {
    private static final String TAG = "TUILiveBattleManagerImpl";

    /**
     * Zero means there is no native object to talk to. The constructor and destroy write it, and
     * the posted runnables read it on the main thread.
     */
    private       long                 mNativeLiveBattleManagerJni;
    /**
     * Every public operation and destroy are queued here in FIFO order, so they run one at a time
     * on the main thread in the order they were posted.
     */
    private final Handler              mMainHandler  = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets native callback threads iterate it while the main thread adds or
     * removes observers, without a ConcurrentModificationException.
     */
    private final List<Observer>       mObserverList = new CopyOnWriteArrayList<>();

    /**
     * With a zero handle no native observer is registered, so no events arrive and every later
     * operation becomes a no-op.
     */
    public TUILiveBattleManagerImpl(long nativeLiveBattleManagerJni) {
        mNativeLiveBattleManagerJni = nativeLiveBattleManagerJni;
        if (mNativeLiveBattleManagerJni != 0) {
            nativeSetObserver(mNativeLiveBattleManagerJni, this);
        }
    }

    @Override
    public void addObserver(Observer observer) {
        // Because the check and the add both run on the main thread, no other add or remove from
        // this class can slip in between them. Adding the same observer twice therefore leaves one
        // entry.
        runOnMainThread(() -> {
            if (!mObserverList.contains(observer)) {
                mObserverList.add(observer);
            }
        });
    }

    @Override
    public void removeObserver(Observer observer) {
        // Removal is deferred, so an event that has already taken its snapshot may still reach
        // this observer once more.
        runOnMainThread(() -> mObserverList.remove(observer));
    }

    @Override
    public void requestBattle(BattleConfig config, List<String> userIdList, int timeoutSecond, BattleRequestCallback callback) {
        // This check runs on the caller's thread before anything is posted, so the error callback
        // fires at once and nothing reaches native code.
        if (userIdList == null) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.INVALID_PARAMETER, "userIdList is null");
            }
            return;
        }
        runOnMainThread(() -> {
            // When the handle is zero, the runnable does nothing and the callback is never
            // invoked, neither success nor error.
            if (mNativeLiveBattleManagerJni != 0) {
                // The config is split into primitives for the native call. The wrapper keeps the
                // same config object so it can hand it back in onSuccess.
                nativeRequestBattle(mNativeLiveBattleManagerJni, config.duration, config.needResponse, config.extensionInfo,
                        userIdList.toArray(new String[0]), timeoutSecond, new BattleRequestCallbackJni(config, callback)
                );
            }
        });
    }

    @Override
    public void cancelBattleRequest(String battleId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        if (userIdList == null) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.INVALID_PARAMETER, "userIdList is null");
            }
            return;
        }
        runOnMainThread(() -> {
            if (mNativeLiveBattleManagerJni != 0) {
                // As with requestBattle, a null list is rejected before posting, and a zero handle
                // leaves the callback uncalled.
                nativeCancelBattleRequest(mNativeLiveBattleManagerJni, battleId, userIdList.toArray(new String[0]), new ActionCallbackJni(callback));
            }
        });
    }

    @Override
    public void acceptBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            if (mNativeLiveBattleManagerJni != 0) {
                nativeAcceptBattle(mNativeLiveBattleManagerJni, battleId, new ActionCallbackJni(callback));
            }
        });
    }

    @Override
    public void rejectBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            if (mNativeLiveBattleManagerJni != 0) {
                nativeRejectBattle(mNativeLiveBattleManagerJni, battleId, new ActionCallbackJni(callback));
            }
        });
    }

    @Override
    public void exitBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            if (mNativeLiveBattleManagerJni != 0) {
                nativeExitBattle(mNativeLiveBattleManagerJni, battleId, new ActionCallbackJni(callback));
            }
        });
    }

    /**
     * Only the Java-side reference is dropped here. Operations posted before this call still run
     * against the old handle, because the queue is FIFO.
     */
    public void destroy() {
        runOnMainThread(() -> {
            mObserverList.clear();
            mNativeLiveBattleManagerJni = 0;
        });
    }

    /**
     * Every native entry point is static and receives the handle explicitly. The Java instance
     * itself is passed only once, to nativeSetObserver.
     */
    private static native void nativeSetObserver(long liveBattleManagerNative, Object observer);
    private static native void nativeRequestBattle(long liveBattleManagerNative, int duration, boolean needResponse,
                                                   String extensionInfo, String[] userIdList, int timeoutSecond, BattleRequestCallbackJni callback);
    private static native void nativeCancelBattleRequest(long liveBattleManagerNative, String battleId, String[] userIdList, ActionCallbackJni callback);
    private static native void nativeAcceptBattle(long liveBattleManagerNative, String battleId, ActionCallbackJni callback);
    private static native void nativeRejectBattle(long liveBattleManagerNative, String battleId, ActionCallbackJni callback);
    private static native void nativeExitBattle(long liveBattleManagerNative, String battleId, ActionCallbackJni callback);

    /**
     * This and the following event handlers share one pattern: take a snapshot, skip parsing when
     * nobody listens, then call every observer in the snapshot in order.
     */
    @CalledByNative
    private void onBattleStarted(String battleInfoStr) {
        // Taking the snapshot before parsing avoids JSON work when the list is empty, and keeps
        // the loop stable if observers change mid-dispatch.
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        // This may be null for empty or malformed JSON, and observers receive that null unchanged.
        BattleInfo battleInfo = convertJsonToBattleInfo(battleInfoStr);

        for (Observer observer : observers) {
            observer.onBattleStarted(battleInfo);
        }
    }

    @CalledByNative
    private void onBattleEnded(String battleInfoStr, int reason) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }

        BattleInfo battleInfo = convertJsonToBattleInfo(battleInfoStr);

        for (Observer observer : observers) {
            // The integer reason is converted again for each observer through
            // BattleStoppedReason.fromInt, with the same result every time.
            observer.onBattleEnded(battleInfo, BattleStoppedReason.fromInt(reason));
        }
    }

    @CalledByNative
    private void onUserJoinBattle(String battleId, String battleUserStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }

        // Null when the JSON lacks any of the five required user fields.
        BattleUser battleUser = convertJsonToBattleUser(battleUserStr);

        for (Observer observer : observers) {
            observer.onUserJoinBattle(battleId, battleUser);
        }
    }

    @CalledByNative
    private void onUserExitBattle(String battleId, String battleUserStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }

        BattleUser battleUser = convertJsonToBattleUser(battleUserStr);

        for (Observer observer : observers) {
            observer.onUserExitBattle(battleId, battleUser);
        }
    }

    @CalledByNative
    private void onBattleScoreChanged(String battleId, String battleUserListStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }

        // Never null. Entries that fail to parse are dropped, so the list can be shorter than the
        // native array or empty.
        List<BattleUser> battleUserList = convertJsonToBattleUserList(battleUserListStr);

        for (Observer observer : observers) {
            observer.onBattleScoreChanged(battleId, battleUserList);
        }
    }

    @CalledByNative
    private void onBattleRequestReceived(String battleInfoStr, String inviterStr, String inviteeStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }

        // Each of the three strings is parsed on its own, so any one of them can be null while the
        // others are filled in.
        BattleInfo battleInfo = convertJsonToBattleInfo(battleInfoStr);
        BattleUser inviter = convertJsonToBattleUser(inviterStr);
        BattleUser invitee = convertJsonToBattleUser(inviteeStr);

        for (Observer observer : observers) {
            observer.onBattleRequestReceived(battleInfo, inviter, invitee);
        }
    }

    @CalledByNative
    private void onBattleRequestCancelled(String battleInfoStr, String inviterStr, String inviteeStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        BattleInfo battleInfo = convertJsonToBattleInfo(battleInfoStr);
        BattleUser inviter = convertJsonToBattleUser(inviterStr);
        BattleUser invitee = convertJsonToBattleUser(inviteeStr);

        for (Observer observer : observers) {
            observer.onBattleRequestCancelled(battleInfo, inviter, invitee);
        }
    }

    @CalledByNative
    private void onBattleRequestTimeout(String battleInfoStr, String inviterStr, String inviteeStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        BattleInfo battleInfo = convertJsonToBattleInfo(battleInfoStr);
        BattleUser inviter = convertJsonToBattleUser(inviterStr);
        BattleUser invitee = convertJsonToBattleUser(inviteeStr);

        for (Observer observer : observers) {
            observer.onBattleRequestTimeout(battleInfo, inviter, invitee);
        }
    }

    @CalledByNative
    private void onBattleRequestAccept(String battleInfoStr, String inviterStr, String inviteeStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }
        BattleInfo battleInfo = convertJsonToBattleInfo(battleInfoStr);
        BattleUser inviter = convertJsonToBattleUser(inviterStr);
        BattleUser invitee = convertJsonToBattleUser(inviteeStr);

        for (Observer observer : observers) {
            observer.onBattleRequestAccept(battleInfo, inviter, invitee);
        }
    }

    @CalledByNative
    private void onBattleRequestReject(String battleInfoStr, String inviterStr, String inviteeStr) {
        List<Observer> observers = copyOnReadListeners();
        if (observers.isEmpty()) {
            return;
        }

        BattleInfo battleInfo = convertJsonToBattleInfo(battleInfoStr);
        BattleUser inviter = convertJsonToBattleUser(inviterStr);
        BattleUser invitee = convertJsonToBattleUser(inviteeStr);

        for (Observer observer : observers) {
            observer.onBattleRequestReject(battleInfo, inviter, invitee);
        }
    }

    /**
     * The runnable is posted even when the caller is already on the main thread. Work therefore
     * always runs asynchronously, after whatever is already queued.
     */
    private void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * A fresh copy taken at call time, so the dispatch loop sees a fixed set of observers.
     */
    private List<Observer> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    /**
     * A null input yields an empty list. Each element is read with getString and parsed
     * separately, and elements that fail to parse are skipped. If the array text itself is
     * malformed, the error is logged and the list is returned empty.
     */
    private static List<BattleUser> convertJsonToBattleUserList(String battleUserListJson) {
        List<BattleUser> battleUserList = new ArrayList<>();
        if (battleUserListJson != null) {
            try {
                JSONArray battleUserListJsonArray = new JSONArray(battleUserListJson);
                for (int i = 0; i < battleUserListJsonArray.length(); i++) {
                    BattleUser battleUser = convertJsonToBattleUser(battleUserListJsonArray.getString(i));
                    if (battleUser != null) {
                        battleUserList.add(battleUser);
                    }
                }
            } catch (JSONException e) {
                LiteavLog.e(TAG, e.getLocalizedMessage());
            }
        }
        return battleUserList;
    }

    /**
     * Any parse failure is logged and turned into null rather than thrown to the caller.
     */
    private static BattleUser convertJsonToBattleUser(String battleUserJson) {
        try {
            return convertJsonToBattleUser(new JSONObject(battleUserJson));
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * All five keys are required. If any one is missing, getString or getInt throws, and the whole
     * user becomes null rather than partly filled.
     */
    private static BattleUser convertJsonToBattleUser(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        BattleUser battleUser = new BattleUser();
        try {
            battleUser.userId = jsonObject.getString("userId");
            battleUser.userName = jsonObject.getString("userName");
            battleUser.avatarUrl = jsonObject.getString("avatarUrl");
            battleUser.roomId = jsonObject.getString("roomId");
            battleUser.score = jsonObject.getInt("score");
            return battleUser;
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Returns null for a null or empty string. The key "fromUser" maps to inviter and "toUserList"
     * to inviteeList. If any required key is missing the whole result is null. Invitees that fail
     * to parse are dropped, and the inviter may be null on its own.
     */
    private static BattleInfo convertJsonToBattleInfo(String battleInfoJson) {
        if (TextUtils.isEmpty(battleInfoJson)) {
            return null;
        }
        BattleInfo battleInfo  = new BattleInfo();
        try {
            JSONObject jsonObject = new JSONObject(battleInfoJson);
            battleInfo.config = new BattleConfig();
            battleInfo.config.extensionInfo = jsonObject.getString("extensionInfo");
            battleInfo.config.needResponse = jsonObject.getBoolean("needResponse");
            battleInfo.config.duration = jsonObject.getInt("duration");

            battleInfo.battleId = jsonObject.getString("battleId");
            battleInfo.startTime = jsonObject.getInt("startTime");
            battleInfo.endTime = jsonObject.getInt("endTime");
            // The fromUser value is read as a string and parsed again as its own JSON object.
            battleInfo.inviter = convertJsonToBattleUser(jsonObject.getString("fromUser"));
            battleInfo.inviteeList = new ArrayList<>();
            JSONArray toUserListArray = jsonObject.getJSONArray("toUserList");
            for (int i = 0; i < toUserListArray.length(); i++) {
                BattleUser battleUser = convertJsonToBattleUser(toUserListArray.getString(i));
                if (battleUser != null) {
                    battleInfo.inviteeList.add(battleUser);
                }
            }
            return battleInfo;
        } catch (JSONException e) {
            LiteavLog.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Native code holds this object and calls onSuccess or onError on it once the request
     * finishes.
     */
    private static final class BattleRequestCallbackJni {
        private final BattleConfig          battleConfig;
        private final BattleRequestCallback mCallback;

        public BattleRequestCallbackJni(BattleConfig battleConfig, BattleRequestCallback callback) {
            this.battleConfig = battleConfig;
            this.mCallback = callback;
        }

        @CalledByNative("BattleRequestCallbackJni")
        public void onSuccess(String jsonStr) {
            // Parse errors are logged but onSuccess is still called. The map then keeps only the
            // entries read before the error, and battleId stays "" if its key was missing. For
            // {"battleId":"b1","resultList":[{"userId":"u1","errorCode":0}]} the callback gets
            // battleId "b1" and the map {u1 → BattleCode.fromInt(0)}.
            if (mCallback != null) {
                Map<String, BattleCode> resultMap = new HashMap<>();
                String battleId = "";

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    battleId = jsonObject.getString("battleId");
                    JSONArray resultJson = jsonObject.getJSONArray("resultList");
                    for (int i = 0; i < resultJson.length(); i++) {
                        JSONObject resultItemJson = resultJson.getJSONObject(i);
                        String userId = resultItemJson.getString("userId");
                        int errorCode = resultItemJson.getInt("errorCode");
                        BattleCode code = BattleCode.fromInt(errorCode);
                        // A userId that appears twice keeps only the code of its later entry.
                        resultMap.put(userId, code);
                    }
                } catch (JSONException e) {
                    LiteavLog.e(TAG, e.getLocalizedMessage());
                }
                // Only battleId and config are set. Start time, end time and the user fields are
                // left at their defaults.
                BattleInfo battleInfo = new BattleInfo();
                battleInfo.battleId = battleId;
                // This is the same config object the caller passed to requestBattle, not a parsed
                // copy.
                battleInfo.config = battleConfig;
                mCallback.onSuccess(battleInfo, resultMap);
            }
        }

        @CalledByNative("BattleRequestCallbackJni")
        public void onError(int error, String message) {
            if (mCallback != null) {
                // The native integer error is mapped through TUICommonDefine.Error.fromInt before
                // being passed on with the message unchanged.
                mCallback.onError(TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }

    /**
     * A null callback is allowed, and both completion paths then do nothing.
     */
    private static class ActionCallbackJni {
        private final TUIRoomDefine.ActionCallback mCallback;

        public ActionCallbackJni(TUIRoomDefine.ActionCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("ActionCallbackJni")
        public void onSuccess() {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @CalledByNative("ActionCallbackJni")
        public void onError(int error, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }
}
