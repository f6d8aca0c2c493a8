/*
 * Wraps a native song-list handle and fans its change events out to Java observers. The
 * constructor registers this object with the native side, which then calls the annotated methods:
 * it builds song lists through createArrayList, createUserInfo, createSongInfo and addToList, and
 * delivers them through onWaitingListChanged or onPlayedListChanged. Observers live in a
 * copy-on-write list, so delivery loops iterate a snapshot while registration changes.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.extension.TUISongListManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@JNINamespace("tuikit::extension")
public class TUISongListManagerJni {
    private       long                              mNativeTUISongListManagerJni;
    private final List<TUISongListManager.Observer> mObserverList = new CopyOnWriteArrayList<>();

    public TUISongListManagerJni(long tuiSongListManager) {
        mNativeTUISongListManagerJni = tuiSongListManager;
        // A zero handle skips registration, so no native events ever reach this object or its
        // observers.
        if (mNativeTUISongListManagerJni != 0) {
            nativeSetObserver(mNativeTUISongListManagerJni, this);
        }
    }

    public void addObserver(TUISongListManager.Observer observer) {
        // Null and already-registered observers are ignored, so each observer gets each event once
        // even if added twice.
        if (observer == null || mObserverList.contains(observer)) {
            return;
        }
        mObserverList.add(observer);
    }

    public void removeObserver(TUISongListManager.Observer observer) {
        if (observer == null) {
            return;
        }
        mObserverList.remove(observer);
    }

    private static native void nativeSetObserver(long nativeTUISongListManager, Object observer);

    @CalledByNative
    public void onWaitingListChanged(int reason, List<TUISongListManager.SongInfo> songInfoList) {
        // The native int reason is converted once through fromInt, and the same reason and list
        // instance are handed to every observer.
        TUISongListManager.SongListChangeReason changeReason = TUISongListManager.SongListChangeReason.fromInt(reason);
        // Iteration uses the list's snapshot, so an observer added or removed during dispatch does
        // not change who receives this event.
        for (TUISongListManager.Observer observer : mObserverList) {
            observer.onWaitingListChanged(changeReason, songInfoList);
        }
    }

    @CalledByNative
    public void onPlayedListChanged(List<TUISongListManager.SongInfo> songInfoList) {
        for (TUISongListManager.Observer observer : mObserverList) {
            observer.onPlayedListChanged(songInfoList);
        }
    }

    @CalledByNative
    public static TUIRoomDefine.UserInfo createUserInfo(String userId, String userName, String avatarUrl) {
        TUIRoomDefine.UserInfo userInfo = new TUIRoomDefine.UserInfo();
        // Null strings from native become empty strings, so observers never see null text fields
        // here.
        userInfo.userId = userId != null ? userId : "";
        userInfo.userName = userName != null ? userName : "";
        userInfo.avatarUrl = avatarUrl != null ? avatarUrl : "";
        return userInfo;
    }

    @CalledByNative
    public static TUISongListManager.SongInfo createSongInfo(String songId, String songName, String artistName,
            int duration, String coverUrl, TUIRoomDefine.UserInfo requester) {
        TUISongListManager.SongInfo songInfo = new TUISongListManager.SongInfo();
        songInfo.songId = songId != null ? songId : "";
        songInfo.songName = songName != null ? songName : "";
        songInfo.artistName = artistName != null ? artistName : "";
        songInfo.duration = duration;
        songInfo.coverUrl = coverUrl != null ? coverUrl : "";
        // A missing requester is replaced by a fresh empty UserInfo rather than left null.
        songInfo.requester = requester != null ? requester : new TUIRoomDefine.UserInfo();
        return songInfo;
    }

    @CalledByNative
    public static List<TUISongListManager.SongInfo> createArrayList() {
        return new ArrayList<>();
    }

    @CalledByNative
    public static void addToList(List<TUISongListManager.SongInfo> list, TUISongListManager.SongInfo songInfo) {
        // A null list or null song is skipped silently, so the built list holds only non-null
        // entries.
        if (list != null && songInfo != null) {
            list.add(songInfo);
        }
    }
}
