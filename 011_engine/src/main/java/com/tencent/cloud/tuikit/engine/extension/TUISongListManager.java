/*
 * Declares a shared song queue API. The waiting and played lists are read a page at a time through
 * SongListCallback, and addSong, removeSong, setNextSong and playNextSong change the queue.
 * Registered Observer instances hear about list changes, and SongListChangeReason.fromInt turns a
 * raw reason int back into the enum. Songs are added as full SongInfo records but removed or
 * reordered by songId alone.
 */
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;

/**
 * 点歌列表
 */
public abstract class TUISongListManager {

    public abstract void addObserver(Observer observer);

    public abstract void removeObserver(Observer observer);

    /**
     * maxCount bounds the page size; pass the pageToken from the previous SongListResult to
     * continue where that page stopped.
     */
    public abstract void getWaitingList(String pageToken, int maxCount, SongListCallback callback);

    public abstract void getPlayedList(String pageToken, int maxCount, SongListCallback callback);

    public abstract void addSong(List<SongInfo> songInfoList, TUIRoomDefine.ActionCallback callback);

    public abstract void removeSong(List<String> songIdList, TUIRoomDefine.ActionCallback callback);

    public abstract void setNextSong(String songId, TUIRoomDefine.ActionCallback callback);

    public abstract void playNextSong(TUIRoomDefine.ActionCallback callback);

    public static class SongInfo {
        public String                 songId;
        public String                 songName;
        public String                 artistName;
        public int                    duration;
        public String                 coverUrl;
        public TUIRoomDefine.UserInfo requester;
    }

    /**
     * 一页歌曲；pageToken 为空表示没有下一页
     */
    public static class SongListResult {
        public String         pageToken;
        public List<SongInfo> songList;
    }

    /**
     * 待播列表变化原因
     */
    public enum SongListChangeReason {
        UNKNOWN(0),
        ADD(1),
        REMOVE(2),
        ORDER_CHANGED(3);

        int mValue;

        SongListChangeReason(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown values fall back to UNKNOWN. Example: fromInt(3) returns ORDER_CHANGED,
         * fromInt(0) returns UNKNOWN by a direct match, and fromInt(8) returns UNKNOWN by
         * fallback.
         */
        public static SongListChangeReason fromInt(int value) {
            for (SongListChangeReason reason : SongListChangeReason.values()) {
                if (reason.mValue == value) {
                    return reason;
                }
            }
            return UNKNOWN;
        }
    }

    public interface SongListCallback {
        void onSuccess(SongListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * Callbacks default to no-ops; a waiting-list change also carries its reason, while a
     * played-list change carries only the list.
     */
    public static abstract class Observer {
        public void onWaitingListChanged(SongListChangeReason reason, List<SongInfo> songList) {
        }

        public void onPlayedListChanged(List<SongInfo> songList) {
        }
    }
}
