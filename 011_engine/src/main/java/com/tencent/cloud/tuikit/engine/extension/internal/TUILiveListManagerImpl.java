/*
 * Adapts the live list manager interface to native code and sends each call that reaches native
 * code through the main looper. Observer, live info and list calls go to a TUILiveListManagerJni
 * wrapper built from the native handle. Preload start and stop are sent by name, with JSON-encoded
 * parameters, through the room engine's pipeline bridge. Both references are assigned inside a
 * runnable posted or run by the constructor, so later calls rely on runOnMainThread ordering to
 * run after that setup. Pipeline responses arrive as a JSON array string that is parsed into play
 * callbacks.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeDefine;
import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineJni;
import com.tencent.cloud.tuikit.engine.impl.utils.ParamsParse;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TUILiveListManagerImpl extends TUILiveListManager {
    private final Handler           mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * This field and mRoomEngineJni are null until the constructor's runnable runs, so they may be
     * read only from work passed through runOnMainThread.
     */
    private       TUILiveListManagerJni mTUILiveListManagerJni;
    private TUIRoomEngineJni mRoomEngineJni;
    // True from a construction off the main thread until its posted setup has run.
    private volatile boolean mSetupPending = Looper.myLooper() != Looper.getMainLooper();

    /**
     * Off the main thread, the fields stay unset until the posted runnable runs. Later calls, from
     * the main thread too, are queued behind it until then, so they see the fields set.
     */
    public TUILiveListManagerImpl(TUIRoomEngineJni roomEngineJni, long nativeLiveListManagerJni) {
        runOnMainThread(() -> {
            mTUILiveListManagerJni = new TUILiveListManagerJni(nativeLiveListManagerJni);
            mRoomEngineJni = roomEngineJni;
            mSetupPending = false;
        });
    }

    @Override
    public void addObserver(TUILiveListManager.Observer observer) {
        runOnMainThread(() -> mTUILiveListManagerJni.addObserver(observer));
    }

    @Override
    public void removeObserver(TUILiveListManager.Observer observer) {
        runOnMainThread(() -> mTUILiveListManagerJni.removeObserver(observer));
    }

    @Override
    public void setLiveInfo(TUILiveListManager.LiveInfo liveInfo,
                            List<TUILiveListManager.LiveModifyFlag> modifyFlagList,
                            TUIRoomDefine.ActionCallback callback) {
        // This check answers on the caller's thread without queuing, so its error can reach the
        // callback before earlier queued calls have run.
        if (modifyFlagList == null) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER, "modifyFlagList is null");
            return;
        }
        // Flags are OR-ed into one bit mask. For example, flags with values 1 and 4 give 5, an
        // empty list gives 0, and repeating a flag changes nothing.
        int modifyFlag = 0;
        for (TUILiveListManager.LiveModifyFlag flag : modifyFlagList) {
            modifyFlag |= flag.getValue();
        }
        // The mask is copied into an effectively final local so the lambda can capture it.
        int flag = modifyFlag;
        runOnMainThread(() -> mTUILiveListManagerJni.setLiveInfo(liveInfo, flag, callback));

    }

    @Override
    public void getLiveInfo(String roomId, TUILiveListManager.LiveInfoCallback callback) {
        runOnMainThread(() -> {
            mTUILiveListManagerJni.getLiveInfo(roomId, callback) ;
        });
    }

    @Override
    public void fetchLiveList(String cursor, int count, TUILiveListManager.LiveInfoListCallback callback) {
        runOnMainThread(() -> {
            mTUILiveListManagerJni.fetchLiveList(cursor, count, callback);
        });
    }

    @Override
    public void startPreloadVideoStream(String roomId, boolean isMuteAudio, TUIVideoView view, TUIRoomDefine.PlayCallback callback) {
        runOnMainThread(() -> {
            // Parameters are positional: the room id, the mute flag, then the view's object
            // address from getJObjectAddress in place of the view itself, because the bridge takes
            // only JSON.
            List<Object> paramsList = new ArrayList<>();
            paramsList.add(roomId);
            paramsList.add(isMuteAudio);
            paramsList.add(TUIRoomEngineJni.getJObjectAddress(view));
            // The bridge answers with an error, a message and JSON data, which are turned into
            // PlayCallback calls.
            callAPI("startPreloadVideoStream", paramsList, (error, message, jsonData) -> {
                startPreloadVideoStreamResponse(callback, error, message, jsonData);
            });
        });
    }

    @Override
    public void stopPreloadVideoStream(String roomId) {
        // Routed through runOnMainThread like startPreloadVideoStream; it passes no response callback.
        List<Object> paramsList = new ArrayList<>();
        paramsList.add(roomId);
        runOnMainThread(() -> callAPI("stopPreloadVideoStream", paramsList, null));
    }

    /**
     * Runs inline when already on the main looper, otherwise posts. Work from the main thread
     * therefore runs before anything still queued, except a pending setup, which it queues behind.
     */
    private void runOnMainThread(Runnable runnable) {
        // The pending check matters even on the main thread, because running inline during setup
        // would reach fields that are still unset.
        if (mMainHandler.getLooper() == Looper.myLooper() && !mSetupPending) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private void startPreloadVideoStreamResponse(TUIRoomDefine.PlayCallback callback, TUICommonDefine.Error error,
                                                 String message, String jsonData) {
        if (callback == null) {
            return;
        }
        // The first element of the response array is read as the user id and passed to onPlaying
        // or onPlayError.
        JSONArray params = ParamsParse.StringToJSONArray(jsonData);
        String userId = ParamsParse.getParamFromJSONArray(params, 0, String.class);
        if (error == TUICommonDefine.Error.SUCCESS) {
            callback.onPlaying(userId);
        } else {
            callback.onPlayError(userId, error, message);
        }
    }

    private void callAPI(String methodName, List<Object> paramsList,
                         TUIPipelineBridgeDefine.APICallRespondCallback callback) {
        // The parameter list is serialized as one JSON array string. mRoomEngineJni is set only by
        // the setup runnable, so this must run through runOnMainThread.
        mRoomEngineJni.getPipelineBridge().callAPI(methodName, new JSONArray(paramsList).toString(), callback);
    }

    /**
     * Maps an Error to an ActionCallback. SUCCESS calls onSuccess, any other value calls onError
     * with the message, and a null callback is ignored.
     */
    private void handleCallback(TUIRoomDefine.ActionCallback callback, TUICommonDefine.Error error,
                                String message) {
        if (callback == null) {
            return;
        }
        if (error == TUICommonDefine.Error.SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onError(error, message);
        }
    }
}
