/*
 * Exposes song-list operations (waiting list, played list, add, remove, set next, play next) by
 * turning each call into a named request with a JSON-array parameter string for the room engine's
 * pipeline bridge. Every public method first hops onto the main thread through one shared handler,
 * then builds its parameter list, and the bridge's reply is routed to either a list-parsing
 * handler or a plain success/error handler. Observer registration is delegated to the
 * TUISongListManagerJni wrapper created in the constructor.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUISongListManager;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeDefine;
import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineJni;
import com.tencent.cloud.tuikit.engine.impl.utils.ParamsParse;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TUISongListManagerImpl extends TUISongListManager {
    /**
     * Every public method and the constructor post through this one handler, so their runnables
     * run on the main looper in submission order.
     */
    private final     Handler             mMainHandler  = new Handler(Looper.getMainLooper());
    private           TUISongListManagerJni mTUISongListManagerJni;
    private           TUIRoomEngineJni    mRoomEngineJni;

    /**
     * Field setup runs through runOnMainThread, so off the main thread it is queued, and methods
     * called later from the same thread queue behind it and see both fields set.
     */
    public TUISongListManagerImpl(TUIRoomEngineJni engine, long tuiSongListManagerJni) {
        runOnMainThread(() -> {
            mTUISongListManagerJni = new TUISongListManagerJni(tuiSongListManagerJni);
            mRoomEngineJni = engine;
        });
    }

    @Override
    public void addObserver(Observer observer) {
        runOnMainThread(() -> mTUISongListManagerJni.addObserver(observer));
    }

    @Override
    public void removeObserver(Observer observer) {
        runOnMainThread(() -> mTUISongListManagerJni.removeObserver(observer));
    }

    @Override
    public void getWaitingList(String pageToken, int maxCount, SongListCallback callback) {
        // Parameters go in positional order [pageToken, maxCount]; for example (null, 20) is sent
        // as ["",20], because a null token becomes the empty string.
        runOnMainThread(() -> {
            List<Object> paramList = new ArrayList<>();
            paramList.add(pageToken != null ? pageToken : "");
            paramList.add(maxCount);

            callAPI("getWaitingList", paramList, (error, message, response) -> {
                handleSongListResponse(callback, error, message, response);
            });
        });
    }

    @Override
    public void getPlayedList(String pageToken, int maxCount, SongListCallback callback) {
        runOnMainThread(() -> {
            List<Object> paramList = new ArrayList<>();
            paramList.add(pageToken != null ? pageToken : "");
            paramList.add(maxCount);

            callAPI("getPlayedList", paramList, (error, message, response) -> {
                handleSongListResponse(callback, error, message, response);
            });
        });
    }

    @Override
    public void addSong(List<SongInfo> songInfoList, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            // A null list is sent as an empty JSON array, so the request still carries exactly one
            // parameter.
            List<SongInfo> safeList = songInfoList != null ? songInfoList : new ArrayList<>();
            JSONArray jsonArray = SongListParamsParse.songListToJsonArray(safeList);

            List<Object> paramList = new ArrayList<>();
            // The whole song array is one element, so the serialized parameters look like [[...]]
            // rather than a flat list.
            paramList.add(jsonArray);

            callAPI("addSong", paramList, (error, message, response) -> {
                handleCallback(callback, error, message);
            });
        });
    }

    @Override
    public void removeSong(List<String> songIdList, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            List<String> safeList = songIdList != null ? songIdList : new ArrayList<>();
            JSONArray jsonArray = SongListParamsParse.stringListToJsonArray(safeList);

            List<Object> paramList = new ArrayList<>();
            paramList.add(jsonArray);

            callAPI("removeSong", paramList, (error, message, response) -> {
                handleCallback(callback, error, message);
            });
        });
    }

    @Override
    public void setNextSong(String songId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            List<Object> paramList = new ArrayList<>();
            paramList.add(songId != null ? songId : "");

            callAPI("setNextSong", paramList, (error, message, response) -> {
                handleCallback(callback, error, message);
            });
        });
    }

    @Override
    public void playNextSong(TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            // No arguments are needed, so the bridge receives the string "[]".
            List<Object> paramList = new ArrayList<>();

            callAPI("playNextSong", paramList, (error, message, response) -> {
                handleCallback(callback, error, message);
            });
        });
    }

    /**
     * On the main thread the work runs inline and completes before this returns; from any other
     * thread it is only queued and runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        if (mMainHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private void callAPI(String method, List<Object> paramList,
            TUIPipelineBridgeDefine.APICallRespondCallback callback) {
        // Each list element becomes one positional entry; nested JSONArray values stay nested, and
        // strings and ints are serialized as JSON values.
        mRoomEngineJni.getPipelineBridge().callAPI(method, new JSONArray(paramList).toString(), callback);
    }

    private void handleSongListResponse(SongListCallback callback, TUICommonDefine.Error error,
            String message, String response) {
        // With no callback the reply is dropped, including any parse step.
        if (callback == null) {
            return;
        }

        if (error != TUICommonDefine.Error.SUCCESS) {
            callback.onError(error, message);
            return;
        }

        try {
            // On success the response is read as a JSON array whose first element is the result
            // object; a malformed string or a non-object first element makes the parsing calls
            // throw, and that is reported below.
            JSONArray jsonArray = ParamsParse.StringToJSONArray(response);
            JSONObject resultJson = ParamsParse.getParamFromJSONArray(jsonArray, 0, JSONObject.class);
            callback.onSuccess(SongListParamsParse.jsonToSongListResult(resultJson));
        } catch (Exception e) {
            // Parse failures reach the caller as FAILED with the exception text appended, so
            // onSuccess is only called with a fully converted result.
            callback.onError(TUICommonDefine.Error.FAILED, "parse response failed: " + e.getMessage());
        }
    }

    private void handleCallback(TUIRoomDefine.ActionCallback callback, TUICommonDefine.Error error, String message) {
        if (callback == null) {
            return;
        }

        // Only an exact SUCCESS counts as success; any other error value is passed through
        // unchanged along with its message.
        if (error == TUICommonDefine.Error.SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onError(error, message);
        }
    }
}
