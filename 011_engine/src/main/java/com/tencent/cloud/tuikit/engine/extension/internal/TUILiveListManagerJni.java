/*
 * Connects a native live-room list manager to Java in both directions. Java requests go to static
 * native methods, carrying wrapper objects whose annotated getters native reads and callback
 * wrappers native later invokes. Native in turn calls the factory methods here to build public
 * LiveInfo and statistics objects, and calls the change handlers, which fan out to registered
 * observers. Category lists for a fetched page arrive separately: native must call
 * stashLiveInfoCategoryList for each room before createLiveInfoListResult, which consumes the
 * stash and then empties it. The observer list and the category stash are the only state shared
 * between these paths.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@JNINamespace("tuikit::extension")
public class TUILiveListManagerJni {
    /**
     * Native handle supplied at construction. It is passed unchanged to every native call; when it
     * is zero, no observer registration is made.
     */
    private              long                                       mNativeTUILiveListManagerJni;
    /**
     * Per-roomId category lists stashed by native and read only by createLiveInfoListResult, which
     * clears the whole map after building each result.
     */
    private              HashMap<String, List<Integer>>             mCategoryMap = new HashMap<>();
    /**
     * Registered observers, kept free of nulls and duplicates by addObserver. Copy-on-write, so
     * add and remove do not disturb a dispatch loop already iterating it.
     */
    private final        List<TUILiveListManager.Observer>          mObserverList = new CopyOnWriteArrayList<>();

    /**
     * Hands this instance to native, which later calls onLiveInfoChanged and
     * onLiveStatisticsChanged on it.
     */
    private static native void nativeSetObserver(long nativeTUILiveListManager, Object observer);

    private static native void nativeSetLiveInfo(long nativeTUILiveListManager, LiveInfo liveInfo,
            int modifyFlag, ActionCallback callback);

    private static native void nativeGetLiveInfo(long nativeTUILiveListManager, String roomId, LiveInfoCallback callback);

    private static native void nativeFetchLiveList(long nativeTUILiveListManager, String cursor, int count,
            LiveInfoListCallback callback);

    /**
     * Registration happens only for a non-zero handle, so an instance built with zero never
     * receives change events.
     */
    public TUILiveListManagerJni(long nativeLiveListManagerJni) {
        mNativeTUILiveListManagerJni = nativeLiveListManagerJni;
        if (mNativeTUILiveListManagerJni != 0) {
            nativeSetObserver(mNativeTUILiveListManagerJni, this);
        }
    }

    public void addObserver(TUILiveListManager.Observer observer) {
        // Null and already-registered observers are ignored, so each observer is notified at most
        // once per event.
        if ((observer == null) || mObserverList.contains(observer)) {
            return;
        }
        mObserverList.add(observer);
    }

    public void removeObserver(TUILiveListManager.Observer observer) {
        if (observer == null) {
            return;
        }
        // Removing an observer that was never added leaves the list unchanged.
        mObserverList.remove(observer);
    }

    public void setLiveInfo(TUILiveListManager.LiveInfo liveInfo, int modifyFlag,
            TUIRoomDefine.ActionCallback callback) {
        // Both arguments are wrapped rather than converted: native reads the live info through the
        // LiveInfo getters, and reports the outcome through the ActionCallback wrapper, which
        // tolerates a null callback.
        nativeSetLiveInfo(mNativeTUILiveListManagerJni, new LiveInfo(liveInfo), modifyFlag,
                new ActionCallback(callback));
    }

    public void getLiveInfo(String roomId, TUILiveListManager.LiveInfoCallback callback) {
        // A null callback is allowed; the wrapper drops the result instead of failing.
        nativeGetLiveInfo(mNativeTUILiveListManagerJni, roomId, new LiveInfoCallback(callback));
    }

    public void fetchLiveList(String cursor, int count, TUILiveListManager.LiveInfoListCallback callback) {
        // cursor and count go to native as given; the result comes back through
        // createLiveInfoListResult and then the wrapper's onSuccess.
        nativeFetchLiveList(mNativeTUILiveListManagerJni, cursor, count, new LiveInfoListCallback(callback));
    }

    /**
     * Read-only view over a public LiveInfo for native code. It keeps a reference rather than a
     * copy, so each getter returns the field's value at the moment it is called.
     */
    static class LiveInfo {
        private TUILiveListManager.LiveInfo mLiveInfo;

        public LiveInfo(TUILiveListManager.LiveInfo liveInfo) {
            mLiveInfo = liveInfo;
        }

        @CalledByNative("LiveInfo")
        public String getRoomId() {
            return mLiveInfo.roomId;
        }

        @CalledByNative("LiveInfo")
        public String getName() {
            return mLiveInfo.name;
        }

        @CalledByNative("LiveInfo")
        public String getNotice() {
            return mLiveInfo.notice;
        }

        @CalledByNative("LiveInfo")
        public boolean isMessageDisabledForAllUser() {
            return mLiveInfo.isMessageDisableForAllUser;
        }

        @CalledByNative("LiveInfo")
        public boolean isPublicVisible() {
            return mLiveInfo.isPublicVisible;
        }

        @CalledByNative("LiveInfo")
        public int cloudRecordPolicy() {
            // cloudRecordPolicy must be non-null, since getValue is called on it directly; the
            // enum is sent as its int value.
            return mLiveInfo.cloudRecordPolicy.getValue();
        }

        @CalledByNative("LiveInfo")
        public boolean isSeatEnabled() {
            return mLiveInfo.isSeatEnabled;
        }

        @CalledByNative("LiveInfo")
        public boolean keepOwnerOnSeat() {
            return mLiveInfo.keepOwnerOnSeat;
        }

        @CalledByNative("LiveInfo")
        public int getMaxSeatCount() {
            return mLiveInfo.maxSeatCount;
        }

        @CalledByNative("LiveInfo")
        public int getSeatLayoutTemplateId() {
            return mLiveInfo.seatLayoutTemplateId;
        }

        @CalledByNative("LiveInfo")
        public int getSeatMode() {
            // seatMode must be non-null for the same reason; native receives the int form.
            return mLiveInfo.seatMode.getValue();
        }

        @CalledByNative("LiveInfo")
        public String getCoverUrl() {
            return mLiveInfo.coverUrl;
        }

        @CalledByNative("LiveInfo")
        public String getBackgroundUrl() {
            return mLiveInfo.backgroundUrl;
        }

        @CalledByNative("LiveInfo")
        public int[] getCategoryList() {
            int[] intCategoryList;
            // A null list becomes an empty array, so native never receives null. For example, a
            // list [3, 7] becomes int[]{3, 7}. A null element would fail during unboxing.
            if (mLiveInfo.categoryList == null) {
                intCategoryList = new int[0];
            } else {
                intCategoryList = new int[mLiveInfo.categoryList.size()];
                for (int i = 0; i < mLiveInfo.categoryList.size(); i++) {
                    intCategoryList[i] = mLiveInfo.categoryList.get(i);
                }
            }
            return intCategoryList;
        }

        @CalledByNative("LiveInfo")
        public int getActivityStatus() {
            return mLiveInfo.activityStatus;
        }
    }

    /**
     * Adapter native calls on completion of setLiveInfo. With a null wrapped callback, both
     * outcomes are silently dropped.
     */
    static class ActionCallback {
        private TUIRoomDefine.ActionCallback mCallback;

        public ActionCallback(TUIRoomDefine.ActionCallback callback) {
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
                // The raw native code is mapped to the public Error enum before it reaches the
                // caller.
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Same adapter pattern as ActionCallback, carrying a LiveInfo that native has already built,
     * typically through createLiveInfo.
     */
    static class LiveInfoCallback {
        private TUILiveListManager.LiveInfoCallback mCallback;

        public LiveInfoCallback(TUILiveListManager.LiveInfoCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("LiveInfoCallback")
        public void onSuccess(TUILiveListManager.LiveInfo liveInfo) {
            if (mCallback != null) {
                mCallback.onSuccess(liveInfo);
            }
        }

        @CalledByNative("LiveInfoCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Adapter for fetchLiveList; the result it forwards is the object built by
     * createLiveInfoListResult.
     */
    static class LiveInfoListCallback {
        private TUILiveListManager.LiveInfoListCallback mCallback;

        public LiveInfoListCallback(TUILiveListManager.LiveInfoListCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("LiveInfoListCallback")
        public void onSuccess(TUILiveListManager.LiveInfoListResult result) {
            if (mCallback != null) {
                mCallback.onSuccess(result);
            }
        }

        @CalledByNative("LiveInfoListCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Dispatch iterates a fresh copy taken at call time, so observers added or removed inside a
     * callback affect only later events.
     */
    private List<TUILiveListManager.Observer> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    /**
     * Builds a public LiveInfo from flat native values, plus a nested RoomInfo that repeats the
     * shared fields. categoryList must be non-null because its length is read directly. Int codes
     * are turned into enums with fromInt.
     */
    @CalledByNative
    public static TUILiveListManager.LiveInfo createLiveInfo(String coverUrl, String backgroundUrl, int[] categoryList,
            boolean isPublicVisible, int cloudRecordPolicy, int activityStatus, int viewCount, String ownerId,
            String ownerName, String ownerAvatarUrl, long createTime, String roomId, int roomType, String name,
            boolean isMessageDisableForAllUser, boolean isSeatEnabled, int seatLayoutTemplateId, int seatMode,
            int maxSeatCount, String notice, boolean keepOwnerOnSeat) {
        // The RoomInfo holds only the room-level subset: id, type, name, message and seat
        // settings, and owner data. Notice, URLs, categories and counters appear only on the
        // LiveInfo.
        TUIRoomDefine.RoomInfo roomInfo = new TUIRoomDefine.RoomInfo();
        roomInfo.roomId = roomId;
        roomInfo.roomType = TUIRoomDefine.RoomType.fromInt(roomType);
        roomInfo.name = name;
        roomInfo.isMessageDisableForAllUser = isMessageDisableForAllUser;
        roomInfo.isSeatEnabled = isSeatEnabled;
        roomInfo.seatMode = TUIRoomDefine.SeatMode.fromInt(seatMode);
        roomInfo.maxSeatCount = maxSeatCount;
        roomInfo.ownerId = ownerId;
        roomInfo.ownerName = ownerName;
        roomInfo.ownerAvatarUrl = ownerAvatarUrl;
        roomInfo.createTime = createTime;
        TUILiveListManager.LiveInfo liveInfo = new TUILiveListManager.LiveInfo();
        liveInfo.roomId = roomId;
        liveInfo.name = name;
        liveInfo.notice = notice;
        liveInfo.isMessageDisableForAllUser = isMessageDisableForAllUser;
        liveInfo.isPublicVisible = isPublicVisible;
        liveInfo.cloudRecordPolicy = TUICommonDefine.CloudRecordPolicy.fromInt(cloudRecordPolicy);
        liveInfo.isSeatEnabled = isSeatEnabled;
        liveInfo.keepOwnerOnSeat = keepOwnerOnSeat;
        liveInfo.maxSeatCount = maxSeatCount;
        liveInfo.seatLayoutTemplateId = seatLayoutTemplateId;
        liveInfo.seatMode = TUIRoomDefine.SeatMode.fromInt(seatMode);
        liveInfo.coverUrl = coverUrl;
        liveInfo.backgroundUrl = backgroundUrl;
        // Boxes the native array into a list, for example {2, 5} becomes [2, 5]; an empty array
        // gives an empty list, never null.
        List<Integer> intList = new ArrayList<>(categoryList.length);
        for (int category : categoryList) {
            intList.add(category);
        }
        liveInfo.categoryList = intList;
        liveInfo.activityStatus = activityStatus;
        liveInfo.ownerId = ownerId;
        liveInfo.ownerName = ownerName;
        liveInfo.ownerAvatarUrl = ownerAvatarUrl;
        liveInfo.createTime = createTime;
        liveInfo.viewCount = viewCount;
        // Links the RoomInfo so callers can reach room-level fields from the live info.
        liveInfo.roomInfo = roomInfo;
        return liveInfo;
    }

    /**
     * Copies seven native counters into a new statistics object unchanged. It is static and keeps
     * no state.
     */
    @CalledByNative
    public static TUILiveListManager.LiveStatisticsData createLiveStatisticsData(int totalViewers, int totalGiftsSent,
            int totalGiftCoins, int totalUniqueGiftSenders, int totalLikesReceived, int totalMessageCount,
            int liveDuration) {
        TUILiveListManager.LiveStatisticsData statisticsData = new TUILiveListManager.LiveStatisticsData();
        statisticsData.totalViewers = totalViewers;
        statisticsData.totalGiftsSent = totalGiftsSent;
        statisticsData.totalGiftCoins = totalGiftCoins;
        statisticsData.totalUniqueGiftSenders = totalUniqueGiftSenders;
        statisticsData.totalLikesReceived = totalLikesReceived;
        statisticsData.totalMessageCount = totalMessageCount;
        statisticsData.liveDuration = liveDuration;
        return statisticsData;
    }

    /**
     * Builds one page of results from parallel arrays, where index i of every array describes the
     * same room. roomIdArray's length drives the loop, so every other array must be at least that
     * long. The method is an instance method because it reads the category stash.
     */
    @CalledByNative
    public TUILiveListManager.LiveInfoListResult createLiveInfoListResult(String cursor, String[] coverUrlArray,
            String[] backgroundUrlArray, boolean[] isPublicVisibleArray,
            int[] cloudRecordPolicyArray, int[] activityStatusArray, int[] viewCountArray,
            String[] ownerIdArray, String[] ownerNameArray, String[] ownerAvatarUrlArray,
            long[] createTimeArray, String[] roomIdArray, int[] roomTypeArray, String[] nameArray,
            boolean[] isMessageDisableForAllUserArray, boolean[] isSeatEnabledArray,
            int[] seatLayoutTemplateIdArray, int[] seatModeArray, int[] maxSeatCountArray, String[] noticeArray,
            boolean[] keepOwnerOnSeatArray) {
        TUILiveListManager.LiveInfoListResult result = new TUILiveListManager.LiveInfoListResult();
        // The list is created up front, so an empty roomIdArray still yields an empty, non-null
        // list along with the cursor.
        result.liveInfoList = new ArrayList<>();
        result.cursor = cursor;
        for (int i = 0; i < roomIdArray.length; i++) {
            TUIRoomDefine.RoomInfo roomInfo = new TUIRoomDefine.RoomInfo();
            roomInfo.roomId = roomIdArray[i];
            roomInfo.roomType = TUIRoomDefine.RoomType.fromInt(roomTypeArray[i]);
            roomInfo.name = nameArray[i];
            roomInfo.isMessageDisableForAllUser = isMessageDisableForAllUserArray[i];
            roomInfo.isSeatEnabled = isSeatEnabledArray[i];
            roomInfo.seatMode = TUIRoomDefine.SeatMode.fromInt(seatModeArray[i]);
            roomInfo.maxSeatCount = maxSeatCountArray[i];
            roomInfo.ownerId = ownerIdArray[i];
            roomInfo.ownerName = ownerNameArray[i];
            roomInfo.ownerAvatarUrl = ownerAvatarUrlArray[i];
            roomInfo.createTime = createTimeArray[i];
            TUILiveListManager.LiveInfo liveInfo = new TUILiveListManager.LiveInfo();
            liveInfo.roomId = roomIdArray[i];
            liveInfo.name = nameArray[i];
            liveInfo.notice = noticeArray[i];
            liveInfo.isMessageDisableForAllUser = isMessageDisableForAllUserArray[i];
            liveInfo.isPublicVisible = isPublicVisibleArray[i];
            liveInfo.cloudRecordPolicy = TUICommonDefine.CloudRecordPolicy.fromInt(cloudRecordPolicyArray[i]);
            liveInfo.isSeatEnabled = isSeatEnabledArray[i];
            liveInfo.keepOwnerOnSeat = keepOwnerOnSeatArray[i];
            liveInfo.maxSeatCount = maxSeatCountArray[i];
            liveInfo.seatLayoutTemplateId = seatLayoutTemplateIdArray[i];
            liveInfo.seatMode = TUIRoomDefine.SeatMode.fromInt(seatModeArray[i]);
            liveInfo.coverUrl = coverUrlArray[i];
            liveInfo.backgroundUrl = backgroundUrlArray[i];
            // Categories are not among the arrays; they come from the stash, keyed by room id. For
            // example, after stash("r1", [4]), a page with rooms r1 and r2 gives r1 the list [4]
            // and r2 an empty list. The stashed list object itself is handed out.
            liveInfo.categoryList = mCategoryMap.containsKey(roomInfo.roomId)
                    ? mCategoryMap.get(roomInfo.roomId) : new ArrayList<>();
            liveInfo.activityStatus = activityStatusArray[i];
            liveInfo.ownerId = ownerIdArray[i];
            liveInfo.ownerName = ownerNameArray[i];
            liveInfo.ownerAvatarUrl = ownerAvatarUrlArray[i];
            liveInfo.createTime = createTimeArray[i];
            liveInfo.viewCount = viewCountArray[i];
            liveInfo.roomInfo = roomInfo;
            result.liveInfoList.add(liveInfo);
        }
        // Emptying the stash ties it to a single page: categories stashed before one call cannot
        // attach to rooms in the next, so native has to stash again before every call.
        mCategoryMap.clear();
        return result;
    }

    /**
     * Stores a room's categories for the next createLiveInfoListResult; stashing the same key
     * twice keeps only the later list.
     */
    @CalledByNative
    public void stashLiveInfoCategoryList(String key, int[] categoryList) {
        List<Integer> list = new ArrayList<>(categoryList.length);
        for (int i : categoryList) {
            list.add(i);
        }
        mCategoryMap.put(key, list);
    }

    /**
     * Turns native's bitmask into a list of LiveModifyFlag values, tested in a fixed order, and
     * passes it to every observer. For example, a mask with the NAME and COVER_URL bits set yields
     * [NAME, COVER_URL]. Bits matching none of the ten flags are ignored, and a zero mask still
     * notifies observers with an empty list.
     */
    @CalledByNative
    public void onLiveInfoChanged(TUILiveListManager.LiveInfo liveInfo, int modifyFlag) {
        List<TUILiveListManager.LiveModifyFlag> modifyFlagList = new ArrayList<>();
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.NAME.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.NAME);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.NOTICE.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.NOTICE);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.DISABLE_MESSAGE.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.DISABLE_MESSAGE);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.PUBLISH.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.PUBLISH);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.TAKE_SEAT_MODE.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.TAKE_SEAT_MODE);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.COVER_URL.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.COVER_URL);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.BACKGROUND_URL.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.BACKGROUND_URL);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.CATEGORY.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.CATEGORY);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.ACTIVITY_STATUS.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.ACTIVITY_STATUS);
        }
        if ((modifyFlag & TUILiveListManager.LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID);
        }
        // Observers run synchronously on whichever thread native used to call this method.
        for (TUILiveListManager.Observer observer : copyOnReadListeners()) {
            observer.onLiveInfoChanged(liveInfo, modifyFlagList);
        }
    }

    /**
     * Same bitmask-to-list decoding as onLiveInfoChanged, over the six LiveStatisticsModifyFlag
     * values checked here. The statistics object is passed through as native built it.
     */
    @CalledByNative
    public void onLiveStatisticsChanged(String roomId, TUILiveListManager.LiveStatisticsData liveStatisticsData,
            int modifyFlag) {
        List<TUILiveListManager.LiveStatisticsModifyFlag> modifyFlagList = new ArrayList<>();
        if ((modifyFlag & TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_VIEWERS.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_VIEWERS);
        }
        if ((modifyFlag & TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFTS_SENT.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFTS_SENT);
        }
        if ((modifyFlag & TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFT_COINS.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFT_COINS);
        }
        if ((modifyFlag & TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_UNIQUE_GIFT_SENDERS.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_UNIQUE_GIFT_SENDERS);
        }
        if ((modifyFlag & TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_LIKES_RECEIVED.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_LIKES_RECEIVED);
        }
        if ((modifyFlag & TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_MESSAGE_COUNT.getValue()) != 0) {
            modifyFlagList.add(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_MESSAGE_COUNT);
        }
        // Every observer gets the same list instance, so a change one observer makes to it is seen
        // by the observers after it.
        for (TUILiveListManager.Observer observer : copyOnReadListeners()) {
            observer.onLiveStatisticsChanged(roomId, liveStatisticsData, modifyFlagList);
        }
    }
}
