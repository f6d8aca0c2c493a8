/*
 * Stand-in for the native side of TUILiveListManagerJni (a Robolectric shadow over
 * NativeEngineState): live rooms are the rooms of type LIVE; their live-only fields and statistics
 * are kept beside the room. Setting live info tells the engines in the room; fetching pages
 * through the visible live rooms by index. Preload goes through the room bridge to handleApi.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager.LiveModifyFlag;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.User;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUILiveListManagerJni.class, isInAndroidSdk = false)
public class ShadowTUILiveListManagerJni {
    private static final String OBSERVER = "liveListManager";
    private static final String PRELOADS = "liveListPreloads";
    private static final String LIVE     = "live";

    /** What a live room has beyond the room itself. */
    static final class Live {
        String notice = "";
        String coverUrl = "";
        String backgroundUrl = "";
        int[] categories = new int[0];
        boolean publicVisible = true;
        boolean keepOwnerOnSeat;
        int activityStatus;
        int seatLayoutTemplateId;
        int cloudRecordPolicy;
        final int[] statistics = new int[TUILiveListManager.LiveStatisticsModifyFlag.values().length];
    }

    /** Room-pipeline APIs of the bridge that belong to this manager: preloading a room's stream. */
    public static boolean handleApi(Pipeline pipeline, String api, JSONArray params,
                                    NativeEngineState.Responder responder) {
        @SuppressWarnings("unchecked")
        Map<String, Long> preloads = (Map<String, Long>) pipeline.extra.computeIfAbsent(PRELOADS, key -> new HashMap<>());
        if ("startPreloadVideoStream".equals(api)) {
            Room room = NativeEngineState.room(params.optString(0));
            if (room == null) {
                responder.respond(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "room does not exist", "");
            } else {
                preloads.put(room.roomId, params.optLong(2));
                responder.respond(0, "", new JSONArray().put(room.ownerId).toString());
            }
            return true;
        }
        if ("stopPreloadVideoStream".equals(api)) {
            Long viewAddress = preloads.remove(params.optString(0));
            if (viewAddress != null) {
                NativeEngineState.free(viewAddress);
            }
            responder.respond(0, "", "");
            return true;
        }
        return false;
    }

    /**
     * Stands in for the service's live statistics: adds delta to one counter of the room and tells
     * the engines in the room.
     */
    public static void countStatistics(String roomId, TUILiveListManager.LiveStatisticsModifyFlag flag, int delta) {
        Room room = NativeEngineState.room(roomId);
        int[] counters = live(room).statistics;
        counters[flag.ordinal()] += delta;
        TUILiveListManager.LiveStatisticsData data = TUILiveListManagerJni.createLiveStatisticsData(counters[0],
                counters[1], counters[2], counters[3], counters[4], counters[5],
                (int) (ExtensionNatives.now() - room.createTime));
        ExtensionNatives.notify(NativeEngineState.pipelinesInRoom(roomId, NativeEngineState.PIPELINE_ROOM), OBSERVER,
                manager -> ((TUILiveListManagerJni) manager).onLiveStatisticsChanged(roomId, data, flag.getValue()));
    }

    @Implementation
    protected static void nativeSetObserver(long nativeTUILiveListManager, Object observer) {
        ExtensionNatives.setObserver(nativeTUILiveListManager, OBSERVER, observer);
    }

    @Implementation
    protected static void nativeSetLiveInfo(long nativeTUILiveListManager, TUILiveListManagerJni.LiveInfo liveInfo,
                                            int modifyFlag, TUILiveListManagerJni.ActionCallback callback) {
        Room room = NativeEngineState.room(liveInfo.getRoomId());
        if (room == null) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "room does not exist");
            return;
        }
        Live live = live(room);
        Map<LiveModifyFlag, Runnable> setters = new HashMap<>();
        setters.put(LiveModifyFlag.NAME, () -> room.name = liveInfo.getName());
        setters.put(LiveModifyFlag.NOTICE, () -> live.notice = ExtensionNatives.str(liveInfo.getNotice()));
        setters.put(LiveModifyFlag.DISABLE_MESSAGE, () -> room.messageDisabled = liveInfo.isMessageDisabledForAllUser());
        setters.put(LiveModifyFlag.TAKE_SEAT_MODE, () -> room.seatMode = liveInfo.getSeatMode());
        setters.put(LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID,
                () -> live.seatLayoutTemplateId = liveInfo.getSeatLayoutTemplateId());
        setters.put(LiveModifyFlag.ACTIVITY_STATUS, () -> live.activityStatus = liveInfo.getActivityStatus());
        setters.put(LiveModifyFlag.COVER_URL, () -> live.coverUrl = ExtensionNatives.str(liveInfo.getCoverUrl()));
        setters.put(LiveModifyFlag.CATEGORY, () -> live.categories = liveInfo.getCategoryList());
        setters.put(LiveModifyFlag.PUBLISH, () -> live.publicVisible = liveInfo.isPublicVisible());
        setters.put(LiveModifyFlag.BACKGROUND_URL,
                () -> live.backgroundUrl = ExtensionNatives.str(liveInfo.getBackgroundUrl()));
        for (Map.Entry<LiveModifyFlag, Runnable> setter : setters.entrySet()) {
            if ((modifyFlag & setter.getKey().getValue()) != 0) {
                setter.getValue().run();
            }
        }
        callback.onSuccess();
        TUILiveListManager.LiveInfo changed = liveInfoOf(room);
        ExtensionNatives.notify(NativeEngineState.pipelinesInRoom(room.roomId, NativeEngineState.PIPELINE_ROOM),
                OBSERVER, manager -> ((TUILiveListManagerJni) manager).onLiveInfoChanged(changed, modifyFlag));
    }

    @Implementation
    protected static void nativeGetLiveInfo(long nativeTUILiveListManager, String roomId,
                                            TUILiveListManagerJni.LiveInfoCallback callback) {
        Room room = NativeEngineState.room(roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "room does not exist");
            return;
        }
        callback.onSuccess(liveInfoOf(room));
    }

    @Implementation
    protected static void nativeFetchLiveList(long nativeTUILiveListManager, String cursor, int count,
                                              TUILiveListManagerJni.LiveInfoListCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativeTUILiveListManager);
        TUILiveListManagerJni jni = pipeline == null ? null : (TUILiveListManagerJni) pipeline.extra.get(OBSERVER);
        if (jni == null) {
            callback.onError(TUICommonDefine.Error.FAILED.getValue(), "live list manager is destroyed");
            return;
        }
        List<Room> rooms = NativeEngineState.rooms();
        rooms.removeIf(room -> room.roomType != TUIRoomDefine.RoomType.LIVE.getValue() || !live(room).publicVisible);
        String[] next = new String[1];
        List<Room> page = ExtensionNatives.page(rooms, cursor, count, next);
        int size = page.size();
        String[] cover = new String[size], background = new String[size], ownerId = new String[size];
        String[] ownerName = new String[size], ownerAvatar = new String[size], roomId = new String[size];
        String[] name = new String[size], notice = new String[size];
        boolean[] visible = new boolean[size], messageDisabled = new boolean[size], seatEnabled = new boolean[size];
        boolean[] keepOwnerOnSeat = new boolean[size];
        int[] recordPolicy = new int[size], activity = new int[size], viewCount = new int[size];
        int[] roomType = new int[size], template = new int[size], seatMode = new int[size], maxSeat = new int[size];
        long[] createTime = new long[size];
        for (int i = 0; i < size; i++) {
            Room room = page.get(i);
            Live live = live(room);
            User owner = NativeEngineState.user(room.ownerId);
            jni.stashLiveInfoCategoryList(room.roomId, live.categories);
            cover[i] = live.coverUrl;
            background[i] = live.backgroundUrl;
            visible[i] = live.publicVisible;
            recordPolicy[i] = live.cloudRecordPolicy;
            activity[i] = live.activityStatus;
            viewCount[i] = room.members.size();
            ownerId[i] = owner.userId;
            ownerName[i] = owner.userName;
            ownerAvatar[i] = owner.avatarUrl;
            createTime[i] = room.createTime;
            roomId[i] = room.roomId;
            roomType[i] = room.roomType;
            name[i] = room.name;
            messageDisabled[i] = room.messageDisabled;
            seatEnabled[i] = room.seatEnabled;
            template[i] = live.seatLayoutTemplateId;
            seatMode[i] = room.seatMode;
            maxSeat[i] = room.maxSeatCount;
            notice[i] = live.notice;
            keepOwnerOnSeat[i] = live.keepOwnerOnSeat;
        }
        callback.onSuccess(jni.createLiveInfoListResult(next[0], cover, background, visible, recordPolicy, activity,
                viewCount, ownerId, ownerName, ownerAvatar, createTime, roomId, roomType, name, messageDisabled,
                seatEnabled, template, seatMode, maxSeat, notice, keepOwnerOnSeat));
    }

    static Live live(Room room) {
        return (Live) room.extra.computeIfAbsent(LIVE, key -> new Live());
    }

    private static TUILiveListManager.LiveInfo liveInfoOf(Room room) {
        Live live = live(room);
        User owner = NativeEngineState.user(room.ownerId);
        return TUILiveListManagerJni.createLiveInfo(live.coverUrl, live.backgroundUrl, live.categories,
                live.publicVisible, live.cloudRecordPolicy, live.activityStatus, room.members.size(), owner.userId,
                owner.userName, owner.avatarUrl, room.createTime, room.roomId, room.roomType, room.name,
                room.messageDisabled, room.seatEnabled, live.seatLayoutTemplateId, room.seatMode, room.maxSeatCount,
                live.notice, live.keepOwnerOnSeat);
    }
}
