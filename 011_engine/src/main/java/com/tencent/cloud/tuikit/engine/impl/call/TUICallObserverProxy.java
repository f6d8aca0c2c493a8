/*
 * Receives call events from the pipeline as an event name plus a JSON array string, decodes the
 * positional arguments, and passes them to every registered TUICallObserver on the Android main
 * thread. The constructor fills a table from event name to handler name, and
 * onReceiveEventFromPipeline uses it to find and reflectively invoke the matching private handler.
 * Each handler reads its array by fixed index, builds any extra info object, logs, and then calls
 * notifyObservers, sometimes once for each overload of the same callback. Observers are kept in a
 * copy-on-write list, so they can be added or removed while a dispatch is running.
 */
package com.tencent.cloud.tuikit.engine.impl.call;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.cloud.tuikit.engine.call.TUICallDefine;
import com.tencent.cloud.tuikit.engine.call.TUICallObserver;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeObserver;
import com.tencent.cloud.tuikit.engine.impl.utils.ParamsParse;
import com.tencent.liteav.base.util.LiteavLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TUICallObserverProxy extends TUIPipelineBridgeObserver {
    private static final String TAG = "TUICallObserverProxy";

    /**
     * Copy-on-write: the loop in notifyObservers works on a snapshot, so adding or removing an
     * observer during a dispatch cannot throw ConcurrentModificationException and does not change
     * the loop that is running.
     */
    private final List<TUICallObserver> mObserverList = new CopyOnWriteArrayList<>();
    // Maps pipeline event names to the names of the private handler methods below.
    private final HashMap<String, String> mFunctionMap = new HashMap<>();
    /**
     * Bound to the main looper; runOnMainThread compares against it to decide between running a
     * callback inline and posting it.
     */
    private final Handler          mMainHandler;

    public TUICallObserverProxy() {
        mMainHandler = new Handler(Looper.getMainLooper());
        // The table has to be filled before any event arrives, because an event with no entry is
        // dropped without logging.
        registerEventHandler();
    }

    /**
     * Handlers are only registered in the constructor, so after this every later pipeline event
     * finds no entry and is ignored. Runnables already posted to the main handler have captured
     * their observer and still run.
     */
    public void destroy() {
        mObserverList.clear();
        mFunctionMap.clear();
    }

    public void addObserver(TUICallObserver observer) {
        // Null and an observer already in the list (by equals) are ignored, so each observer is
        // notified at most once per dispatch.
        if (observer != null && !mObserverList.contains(observer)) {
            mObserverList.add(observer);
        }
    }

    public void removeObserver(TUICallObserver observer) {
        if (observer != null) {
            mObserverList.remove(observer);
        }
    }

    /**
     * Each event string must match the name the pipeline sends, and each function string must name
     * a private method of this class that takes exactly one String. Otherwise the lookup fails
     * with NoSuchMethodException, which onReceiveEventFromPipeline logs.
     */
    private void registerEventHandler() {
        bindEventHandler("onError",                    "onErrorHandler");
        bindEventHandler("onCallReceived",             "onCallReceivedHandler");
        bindEventHandler("onCallNotConnected",         "onCallNotConnectedHandler");
        bindEventHandler("onCallBegin",                "onCallBeginHandler");
        bindEventHandler("onCallEnd",                  "onCallEndHandler");
        bindEventHandler("onCallMediaTypeChanged",     "onCallMediaTypeChangedHandler");
        bindEventHandler("onUserReject",               "onUserRejectHandler");
        bindEventHandler("onUserNoResponse",           "onUserNoResponseHandler");
        bindEventHandler("onUserInviting",             "onUserInvitingHandler");
        bindEventHandler("onUserLineBusy",             "onUserLineBusyHandler");
        bindEventHandler("onUserJoin",                 "onUserJoinHandler");
        bindEventHandler("onUserLeave",                "onUserLeaveHandler");
        bindEventHandler("onUserVideoAvailable",       "onUserVideoAvailableHandler");
        bindEventHandler("onUserAudioAvailable",       "onUserAudioAvailableHandler");
        bindEventHandler("onUserVoiceVolumeChanged",   "onUserVoiceVolumeChangedHandler");
        bindEventHandler("onUserNetworkQualityChanged","onUserNetworkQualityChangedHandler");
        bindEventHandler("onKickedOffline",            "onKickedOfflineHandler");
        bindEventHandler("onUserSigExpired",           "onUserSigExpiredHandler");
        bindEventHandler("on",                         "onHandler");
    }

    /**
     * Expected array layout: [code, message]. The boxed code is passed on without a null check.
     */
    private void onErrorHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        Integer code = ParamsParse.getParamFromJSONArray(jsonArray, 0, Integer.class);
        String message = ParamsParse.getParamFromJSONArray(jsonArray, 1, String.class);

        LiteavLog.e(TAG, "call_engine - onError code:" + code + ", message:" + message);
        notifyObservers((observer, param) -> observer.onError(code, message));
    }

    /**
     * Array layout: 0 caller id, 1 nested array of callee ids, 2 group id, 3 media type, 4 user
     * data, 5 room id, 7 call id, 8 role, 9 ephemeral flag. Index 6 is not read here.
     */
    private void onCallReceivedHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String callerId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);
        JSONArray calleeIdListJson = ParamsParse.getParamFromJSONArray(jsonArray, 1, JSONArray.class);
        List<String> calleeIdList = ParamsParse.JSONArrayToList(calleeIdListJson, String.class);
        String groupId = ParamsParse.getParamFromJSONArray(jsonArray, 2, String.class);
        TUICallDefine.MediaType mediaType = ParamsParse.getParamFromJSONArray(jsonArray, 3,
                TUICallDefine.MediaType.class);
        String   userData    = ParamsParse.getParamFromJSONArray(jsonArray, 4, String.class);
        TUICommonDefine.RoomId roomId = ParamsParse.getParamFromJSONArray(jsonArray, 5, TUICommonDefine.RoomId.class);
        String callId  = ParamsParse.getParamFromJSONArray(jsonArray, 7, String.class);
        TUICallDefine.Role callRole = ParamsParse.getParamFromJSONArray(jsonArray,8,
                TUICallDefine.Role.class);
        // Boolean.TRUE.equals turns a missing or null flag into false, so an absent value means
        // the call is not ephemeral.
        boolean isEphemeralCall = Boolean.TRUE.equals(ParamsParse.getParamFromJSONArray(jsonArray,9,
                Boolean.class));
        TUICallDefine.CallObserverExtraInfo   extraInfo = new TUICallDefine.CallObserverExtraInfo();
        extraInfo.roomId = roomId;
        extraInfo.role = callRole;
        extraInfo.userData = userData;
        extraInfo.chatGroupId = groupId;
        extraInfo.isEphemeralCall = isEphemeralCall;
        LiteavLog.i(TAG, "call_engine - onCallReceived callId:" + callId + ", callerId:" + callerId
                + ", calleeIdList:" + calleeIdList + ", mediaType:" + mediaType + ", extraInfo:" + extraInfo);

        // Three overloads are notified one after another, each with its own pass over the
        // observers. An observer that overrides more than one overload gets the same call once per
        // overload. Posted runnables are queued in order, so all observers get the first overload
        // before any of them gets the second.
        notifyObservers((observer, param) -> observer.onCallReceived(callId, callerId, calleeIdList, mediaType,
                extraInfo));
        notifyObservers((observer, param) -> observer.onCallReceived(callerId, calleeIdList, groupId, mediaType,
                userData));
        notifyObservers((observer, param) -> observer.onCallReceived(callerId, calleeIdList, groupId, mediaType));
    }

    /**
     * Array layout: 0 user id, 1 call id, 2 room id, 4 media type, 5 role, 6 reason, 7 group id.
     * Index 3 is not read.
     */
    private void onCallNotConnectedHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String userId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);
        String   callId    = ParamsParse.getParamFromJSONArray(jsonArray, 1, String.class);
        TUICommonDefine.RoomId roomId = ParamsParse.getParamFromJSONArray(jsonArray, 2, TUICommonDefine.RoomId.class);
        TUICallDefine.MediaType mediaType = ParamsParse.getParamFromJSONArray(jsonArray, 4,
                TUICallDefine.MediaType.class);
        TUICallDefine.Role callRole = ParamsParse.getParamFromJSONArray(jsonArray,5,
                TUICallDefine.Role.class);
        TUICallDefine.CallEndReason reason = ParamsParse.getParamFromJSONArray(jsonArray, 6,
                TUICallDefine.CallEndReason.class);
        String     groupId   = ParamsParse.getParamFromJSONArray(jsonArray, 7, String.class);

        TUICallDefine.CallObserverExtraInfo   extraInfo = new TUICallDefine.CallObserverExtraInfo();
        extraInfo.roomId = roomId;
        extraInfo.role = callRole;
        extraInfo.chatGroupId = groupId;
        LiteavLog.i(TAG, "call_engine - onCallNotConnected callId:" + callId + ", mediaType:" + mediaType
                + ", reason:" + reason + ", userId:" + userId + ", extraInfo:" + extraInfo);

        notifyObservers((observer, param) -> observer.onCallNotConnected(callId, mediaType, reason, userId,
                extraInfo));
        // Right after onCallNotConnected, onCallCancelled is also fired with the same user id.
        notifyObservers((observer, param) -> observer.onCallCancelled(userId));
    }

    /**
     * Array layout: 0 room id, 2 media type, 3 role, 4 call id, 5 group id. Index 1 is not read.
     */
    private void onCallBeginHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        TUICommonDefine.RoomId roomId = ParamsParse.getParamFromJSONArray(jsonArray, 0,
                TUICommonDefine.RoomId.class);
        TUICallDefine.MediaType mediaType = ParamsParse.getParamFromJSONArray(jsonArray, 2,
                TUICallDefine.MediaType.class);
        TUICallDefine.Role callRole = ParamsParse.getParamFromJSONArray(jsonArray,3,
                TUICallDefine.Role.class);
        String   callId    = ParamsParse.getParamFromJSONArray(jsonArray, 4, String.class);
        String   groupId   = ParamsParse.getParamFromJSONArray(jsonArray, 5, String.class);


        TUICallDefine.CallObserverExtraInfo   extraInfo = new TUICallDefine.CallObserverExtraInfo();
        extraInfo.roomId = roomId;
        extraInfo.role = callRole;
        extraInfo.chatGroupId = groupId;
        LiteavLog.i(TAG, "call_engine - onCallBegin callId:" + callId + ", mediaType:" + mediaType
                + ", extraInfo:" + extraInfo);

        notifyObservers((observer, param) -> observer.onCallBegin(callId, mediaType, extraInfo));
        // The second overload receives the room id and role directly instead of through extraInfo.
        notifyObservers((observer, param) -> observer.onCallBegin(roomId, mediaType, callRole));
    }

    /**
     * Array layout: 0 room id, 2 media type, 3 role, 4 call id, 5 total time, 6 reason, 7 user id,
     * 8 group id.
     */
    private void onCallEndHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        TUICommonDefine.RoomId roomId = ParamsParse.getParamFromJSONArray(jsonArray, 0,
                TUICommonDefine.RoomId.class);
        TUICallDefine.MediaType mediaType = ParamsParse.getParamFromJSONArray(jsonArray, 2,
                TUICallDefine.MediaType.class);
        TUICallDefine.Role callRole = ParamsParse.getParamFromJSONArray(jsonArray,3,
                TUICallDefine.Role.class);
        String   callId    = ParamsParse.getParamFromJSONArray(jsonArray, 4, String.class);
        Integer  totalTimeInt = ParamsParse.getParamFromJSONArray(jsonArray, 5, Integer.class);
        TUICallDefine.CallEndReason reason = ParamsParse.getParamFromJSONArray(jsonArray, 6,
                TUICallDefine.CallEndReason.class);
        String     userId    = ParamsParse.getParamFromJSONArray(jsonArray, 7, String.class);
        String     groupId   = ParamsParse.getParamFromJSONArray(jsonArray, 8, String.class);

        // A missing duration becomes 0. For example, a null at index 5 gives totalTime 0, and 42
        // gives 42L, widened to the long that both onCallEnd overloads take.
        long totalTime = totalTimeInt != null ? totalTimeInt.longValue() : 0;

        TUICallDefine.CallObserverExtraInfo   extraInfo = new TUICallDefine.CallObserverExtraInfo();
        extraInfo.roomId = roomId;
        extraInfo.role = callRole;
        extraInfo.chatGroupId = groupId;
        LiteavLog.i(TAG, "call_engine - onCallEnd callId:" + callId + ", mediaType:" + mediaType
                + ", reason:" + reason + ", userId:" + userId + ", extraInfo:" + extraInfo);

        notifyObservers((observer, param) -> observer.onCallEnd(callId, mediaType, reason, userId, totalTime,
                extraInfo));
        notifyObservers((observer, param) -> observer.onCallEnd(roomId, mediaType, callRole, totalTime));
    }

    /**
     * Array layout: [old media type, new media type].
     */
    private void onCallMediaTypeChangedHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        TUICallDefine.MediaType oldMediaType = ParamsParse.getParamFromJSONArray(jsonArray, 0,
                TUICallDefine.MediaType.class);
        TUICallDefine.MediaType newMediaType = ParamsParse.getParamFromJSONArray(jsonArray, 1,
                TUICallDefine.MediaType.class);

        LiteavLog.i(TAG, "call_engine - onCallMediaTypeChanged oldMediaType:"
                + oldMediaType + ", newMediaType:" + newMediaType);
        notifyObservers((observer, param) -> observer.onCallMediaTypeChanged(oldMediaType, newMediaType));
    }

    private void onUserRejectHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String userId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);

        LiteavLog.i(TAG, "call_engine - onUserReject userId:" + userId);
        notifyObservers((observer, param) -> observer.onUserReject(userId));
    }

    /**
     * Index 0 holds a nested array of user ids, and each id gets its own onUserNoResponse. For
     * example, ["a","b"] produces two dispatches, first for "a" and then for "b".
     */
    private void onUserNoResponseHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        JSONArray userIdListJson = ParamsParse.getParamFromJSONArray(jsonArray, 0, JSONArray.class);

        // If index 0 is absent, requireNonNull throws. Under the reflective call this arrives
        // wrapped in InvocationTargetException and is logged by onReceiveEventFromPipeline, so no
        // observer is notified.
        for (int index = 0; index < Objects.requireNonNull(userIdListJson).length(); index++) {
            // optString returns a string form of a non-string entry.
            String userId = userIdListJson.optString(index);

            LiteavLog.i(TAG, "call_engine - onUserNoResponse userId:" + userId);
            notifyObservers((observer, param) -> observer.onUserNoResponse(userId));
        }
    }

    private void onUserInvitingHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String userId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);

        LiteavLog.i(TAG, "call_engine - onUserInviting userId:" + userId);
        notifyObservers((observer, param) -> observer.onUserInviting(userId));
    }

    private void onUserLineBusyHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String userId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);

        LiteavLog.i(TAG, "call_engine - onUserLineBusy userId:" + userId);
        notifyObservers((observer, param) -> observer.onUserLineBusy(userId));
    }

    private void onUserJoinHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String userId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);

        LiteavLog.i(TAG, "call_engine - onUserJoin userId:" + userId);
        notifyObservers((observer, param) -> observer.onUserJoin(userId));
    }

    private void onUserLeaveHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String userId  = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);

        LiteavLog.i(TAG, "call_engine - onUserLeave userId:" + userId);
        notifyObservers((observer, param) -> observer.onUserLeave(userId));
    }

    private void onUserVideoAvailableHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String userId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);
        // A missing or null flag is treated as false.
        boolean  isVideoAvailable = Boolean.TRUE.equals(ParamsParse.getParamFromJSONArray(jsonArray,1,
                Boolean.class));

        LiteavLog.i(TAG, "call_engine - onUserVideoAvailable userId:" + userId
                + ", isVideoAvailable:" + isVideoAvailable);
        notifyObservers((observer, param) -> observer.onUserVideoAvailable(userId, isVideoAvailable));
    }

    private void onUserAudioAvailableHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String userId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);
        // A missing or null flag is treated as false.
        boolean  isAudioAvailable = Boolean.TRUE.equals(ParamsParse.getParamFromJSONArray(jsonArray,1,
                Boolean.class));

        LiteavLog.i(TAG, "call_engine - onUserAudioAvailable userId:" + userId
                + ", isAudioAvailable:" + isAudioAvailable);
        notifyObservers((observer, param) -> observer.onUserAudioAvailable(userId, isAudioAvailable));
    }

    /**
     * Index 0 is a JSON object keyed by user id with integer volumes. The same converted map
     * instance is passed to every observer.
     */
    private void onUserVoiceVolumeChangedHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        JSONObject json = ParamsParse.getParamFromJSONArray(jsonArray, 0, JSONObject.class);
        Map<String, Integer> userVolumeMap = ParamsParse.JSONObjectToMap(json, Integer.class);
        notifyObservers((observer, param) -> observer.onUserVoiceVolumeChanged(userVolumeMap));
    }

    private void onUserNetworkQualityChangedHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        // The quality list is parsed inside the lambda. The parse therefore runs once per
        // observer, on the thread that runs the callback, and each observer gets its own list.
        notifyObservers((observer, param) -> observer
                .onUserNetworkQualityChanged(ParamsParse.getQualityInfoListFromJSONArray(jsonArray)));
    }

    /**
     * The payload is ignored; the event carries no arguments.
     */
    private void onKickedOfflineHandler(String dataStr) {
        LiteavLog.i(TAG, "call_engine - onKickedOffline");
        notifyObservers((observer, param) -> observer.onKickedOffline());
    }

    /**
     * The payload is ignored; the event carries no arguments.
     */
    private void onUserSigExpiredHandler(String dataStr) {
        LiteavLog.i(TAG, "call_engine - onUserSigExpired");
        notifyObservers((observer, param) -> observer.onUserSigExpired());
    }

    /**
     * Generic passthrough: index 0 is a key and index 1 is a string payload. Only the key is
     * logged.
     */
    private void onHandler(String dataStr) {
        JSONArray jsonArray = ParamsParse.StringToJSONArray(dataStr);
        String    key    = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);
        String    data   = ParamsParse.getParamFromJSONArray(jsonArray, 1, String.class);
        LiteavLog.i(TAG, "call_engine - on key:" + key);
        notifyObservers((observer, param) -> observer.on(key, data));
    }

    /**
     * A null or empty name is skipped without notice. Binding the same event again replaces the
     * earlier function name.
     */
    private void bindEventHandler(String event, String function) {
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(function)) {
            return;
        }
        mFunctionMap.put(event, function);
    }

    @Override
    public void onReceiveEventFromPipeline(String event, String params) {
        // Events with no table entry return null and are dropped without logging.
        String functionName = mFunctionMap.get(event);
        if (functionName != null) {
            try {
                // Handlers are private methods looked up by name.
                Method method = TUICallObserverProxy.class.getDeclaredMethod(functionName, String.class);
                method.invoke(this, params);
            } catch (Exception e) {
                LiteavLog.e(TAG, "call_engine - onReceiveEventFromPipeline invoke error: " + e);
            }
        }
    }

    /**
     * Each observer gets its own runnable, and the executor's second argument here is always null.
     * Because notification may be posted, a callback can run after this method returns and after
     * the observer has been removed.
     */
    private <R> void notifyObservers(CallBackExecutor<R> executor) {
        for (TUICallObserver callback : mObserverList) {
            runOnMainThread(() -> executor.execute(callback, null));
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the callback runs synchronously inside the caller. From any other
        // thread it is posted, and posts run in the order they were made.
        if (mMainHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Pairs an observer with an optional argument so one loop can call any observer method.
     */
    @FunctionalInterface
    interface CallBackExecutor<R> {
        void execute(TUICallObserver observer, R param);
    }
}
