/*
 * Routes each conference-invitation request from the public manager API to a native-backed
 * wrapper, always on the Android main thread. A shared main-looper handler runs every call,
 * including creation of the wrapper, so all work on the wrapper happens on one thread. Calls made
 * off that thread are queued and run in the order they were posted.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

public class TUIConferenceInvitationManagerImpl extends TUIConferenceInvitationManager {
    /**
     * Bound to the main looper, so every runnable given to it runs on the main thread.
     */
    private final Handler                          mMainHandler = new Handler(Looper.getMainLooper());
    private       TUIConferenceInvitationManagerJni mConferenceInvitationManagerJni;

    /**
     * The wrapper is built on the main thread too. When the constructor runs on another thread,
     * this creation is posted first, so later posted calls run after it.
     */
    public TUIConferenceInvitationManagerImpl(long nativeConferenceInvitationManagerJni) {
        runOnMainThread(() -> {
            mConferenceInvitationManagerJni = new TUIConferenceInvitationManagerJni(nativeConferenceInvitationManagerJni);
        });
    }

    @Override
    public void addObserver(TUIConferenceInvitationManager.Observer observer) {
        // Like every method below, this forwards its arguments unchanged and returns before the
        // wrapper call runs if the caller is off the main thread.
        runOnMainThread(() -> mConferenceInvitationManagerJni.addObserver(observer));
    }

    @Override
    public void removeObserver(TUIConferenceInvitationManager.Observer observer) {
        runOnMainThread(() -> mConferenceInvitationManagerJni.removeObserver(observer));
    }

    @Override
    public void inviteUsers(String conferenceId, List<String> userIdList, int timeout, String extension, TUIConferenceInvitationManager.InviteUsersCallback callback) {
        runOnMainThread(() -> mConferenceInvitationManagerJni.inviteUsers(conferenceId, userIdList, timeout, extension, callback));
    }

    @Override
    public void cancelInvitation(String conferenceId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mConferenceInvitationManagerJni.cancelInvitation(conferenceId, userIdList, callback));
    }

    @Override
    public void accept(String conferenceId, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mConferenceInvitationManagerJni.accept(conferenceId, callback));
    }

    @Override
    public void reject(String conferenceId, TUIConferenceInvitationManager.RejectedReason rejectedReason, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> mConferenceInvitationManagerJni.reject(conferenceId, rejectedReason, callback));
    }

    @Override
    public void getInvitationList(String conferenceId, String cursor, int count, TUIConferenceInvitationManager.GetInvitationListCallback callback) {
        runOnMainThread(() -> mConferenceInvitationManagerJni.getInvitationList(conferenceId, cursor, count, callback));
    }

    /**
     * Compares the handler's looper with the current thread's. On the main thread the runnable
     * runs at once, before this returns; otherwise it is queued behind earlier posts.
     */
    private void runOnMainThread(Runnable runnable) {
        if (mMainHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
