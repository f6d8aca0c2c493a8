/*
 * Forwards every conference-scheduling call to a TUIConferenceListManagerJni wrapper and always
 * runs it on the Android main thread. The constructor creates that wrapper through the same
 * runOnMainThread path the API methods use. The wrapper field is therefore the only shared state,
 * and it is written and read on the main thread alone. Posts to one Handler run in FIFO order, so
 * calls made from a background thread after construction run after the wrapper exists. Arguments,
 * callbacks and observers pass through untouched; nothing here validates them or moves results to
 * another thread.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

public class TUIConferenceListManagerImpl extends TUIConferenceListManager {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread created
     * this object.
     */
    private final Handler  mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned only inside the constructor's runnable. Every API method dereferences it inside its
     * own runnable, so the constructor's runnable must have run before any of them executes.
     */
    private TUIConferenceListManagerJni mConferenceListManagerJni;

    /**
     * The native handle is captured by the lambda and passed on unchanged. When constructed on the
     * main thread, the wrapper exists before the constructor returns.
     */
    public TUIConferenceListManagerImpl(long nativeConferenceListManagerJni) {
        runOnMainThread(
                () -> mConferenceListManagerJni = new TUIConferenceListManagerJni(nativeConferenceListManagerJni));
    }

    @Override
    public void addObserver(Observer observer) {
        runOnMainThread(() -> mConferenceListManagerJni.addObserver(observer));
    }

    @Override
    public void removeObserver(Observer observer) {
        runOnMainThread(() -> mConferenceListManagerJni.removeObserver(observer));
    }

    @Override
    public void scheduleConference(ConferenceInfo conferenceInfo, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mConferenceListManagerJni.scheduleConference(conferenceInfo, callback));
    }

    @Override
    public void cancelConference(String conferenceId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mConferenceListManagerJni.cancelConference(conferenceId, callback));
    }

    @Override
    public void fetchConferenceInfo(String conferenceId, FetchConferenceInfoCallback callback) {
        runOnMainThread(() -> mConferenceListManagerJni.fetchConferenceInfo(conferenceId, callback));
    }

    @Override
    public void updateConferenceInfo(ConferenceInfo conferenceInfo, List<ConferenceModifyFlag> modifyFlagList,
                                     TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(
                () -> mConferenceListManagerJni.updateConferenceInfo(conferenceInfo, modifyFlagList, callback));
    }

    @Override
    public void fetchScheduledConferenceList(List<ConferenceStatus> statusFilter, String cursor,
                                             int count, FetchScheduledConferenceListCallback callback) {
        runOnMainThread(() -> mConferenceListManagerJni.fetchScheduledConferenceList(statusFilter, cursor, count,
                callback));
    }

    @Override
    public void fetchAttendeeList(String conferenceId, String cursor, int count,
                                  FetchScheduledAttendeesCallback callback) {
        runOnMainThread(() -> mConferenceListManagerJni.fetchAttendeeList(conferenceId, cursor, count, callback));
    }

    @Override
    public void addAttendeesByAdmin(String conferenceId, List<String> userIdList,
                                    TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mConferenceListManagerJni.addAttendeesByAdmin(conferenceId, userIdList, callback));
    }

    @Override
    public void removeAttendeesByAdmin(String conferenceId, List<String> userIdList,
                                       TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mConferenceListManagerJni.removeAttendeesByAdmin(conferenceId, userIdList, callback));
    }

    @Override
    public void transferConferenceOwner(String conferenceId, String userId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mConferenceListManagerJni.transferConferenceOwner(conferenceId, userId, callback));
    }

    /**
     * Runs the work inline when already on the main looper, so main-thread callers are forwarded
     * synchronously. From any other thread the work is posted and runs later, in submission order.
     */
    private void runOnMainThread(Runnable runnable) {
        if (mMainHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
