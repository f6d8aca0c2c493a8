/*
 * Stand-in for the native side of TUIRoomEngineJni (a Robolectric shadow over NativeEngineState):
 * engine pipelines, login and profile, and the room life cycle (create, enter, exit, destroy,
 * fetch). Results go to the Jni's own callback wrappers, events to the other engines' Jni event
 * methods; both are computed from the stored state. Natives not implemented here return 0/null
 * and call nothing.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import android.app.ActivityThread;
import android.text.TextUtils;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Member;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.User;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.trtc.TRTCCloudImpl;
import com.tencent.trtc.TRTCCloud;

import java.util.HashMap;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUIRoomEngineJni.class, isInAndroidSdk = false)
public class ShadowTUIRoomEngineJni {
    private static final String SHARED_ENGINE = "sharedEngine";
    private static final String TRTC_CLOUD    = "trtcCloud";

    /** Room-pipeline APIs of the bridge that belong to the engine itself; none yet. */
    public static boolean handleApi(Pipeline pipeline, String api, JSONArray params,
                                    NativeEngineState.Responder responder) {
        return false;
    }

    // ---- pipelines and handles ----

    @Implementation
    protected static long nativeCreatePipeline(TUIRoomEngineJni callback, boolean useSharedRoomEngine,
                                               long pipelineBridge) {
        Pipeline pipeline = NativeEngineState.pipeline(pipelineBridge);
        if (pipeline == null) {
            pipeline = NativeEngineState.newPipeline(NativeEngineState.PIPELINE_ROOM);
        }
        pipeline.engine = callback;
        pipeline.extra.put(SHARED_ENGINE, useSharedRoomEngine);
        return NativeEngineState.alias(pipeline);
    }

    @Implementation
    protected static void nativeDestroyPipeline(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        if (pipeline != null) {
            String roomId = pipeline.roomId;
            Member member = memberOf(pipeline);
            NativeEngineState.destroy(pipeline);
            if (member != null) {
                announceLeave(pipeline, roomId, member);
            }
        }
    }

    @Implementation
    protected static long nativeGetJObjectAddress(Object object) {
        return NativeEngineState.addressOf(object);
    }

    @Implementation
    protected static void nativeFreeJObjectByAddress(long address) {
        NativeEngineState.free(address);
    }

    @Implementation
    protected static TRTCCloud nativeGetTRTCCloud(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        if (pipeline == null) {
            return null;
        }
        if (Boolean.TRUE.equals(pipeline.extra.get(SHARED_ENGINE))) {
            return TRTCCloud.sharedInstance(ActivityThread.currentApplication());
        }
        return (TRTCCloud) pipeline.extra.computeIfAbsent(TRTC_CLOUD,
                key -> TRTCCloudImpl.createInstance(ActivityThread.currentApplication()));
    }

    @Implementation
    protected static long nativeGetMediaDeviceManager(long nativePipeline) {
        return managerHandle(nativePipeline);
    }

    @Implementation
    protected static long nativeGetLiveConnectionManager(long nativePipeline) {
        return managerHandle(nativePipeline);
    }

    @Implementation
    protected static long nativeGetLiveBattleManager(long nativePipeline) {
        return managerHandle(nativePipeline);
    }

    @Implementation
    protected static long nativeGetLiveLayoutManager(long nativePipeline) {
        return managerHandle(nativePipeline);
    }

    @Implementation
    protected static long nativeGetLiveListManager(long nativePipeline) {
        return managerHandle(nativePipeline);
    }

    @Implementation
    protected static long nativeGetConferenceInvitationManager(long nativePipeline) {
        return managerHandle(nativePipeline);
    }

    @Implementation
    protected static long nativeGetConferenceListManager(long nativePipeline) {
        return managerHandle(nativePipeline);
    }

    @Implementation
    protected static long nativeGetExtension(long nativePipeline, int extensionId) {
        return managerHandle(nativePipeline);
    }

    // ---- login and profile ----

    @Implementation
    protected static void nativeLogin(int appId, String userId, String userSig, String initPath, String logPath,
                                      TUIRoomEngineJni.ActionCallback callback) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), "userId and userSig are required");
            return;
        }
        NativeEngineState.login(userId);
        callback.onSuccess();
    }

    @Implementation
    protected static void nativeLogout(TUIRoomEngineJni.ActionCallback callback) {
        if (NativeEngineState.self() == null) {
            callback.onError(TUICommonDefine.Error.SDK_NOT_INITIALIZED.getValue(), "not logged in");
            return;
        }
        NativeEngineState.logout();
        callback.onSuccess();
    }

    @Implementation
    protected static void nativeSetSelfInfo(String name, String avatarURL, TUIRoomEngineJni.ActionCallback callback) {
        User self = NativeEngineState.self();
        if (self == null) {
            callback.onError(TUICommonDefine.Error.SDK_NOT_INITIALIZED.getValue(), "not logged in");
            return;
        }
        self.userName = name == null ? "" : name;
        self.avatarUrl = avatarURL == null ? "" : avatarURL;
        callback.onSuccess();
    }

    @Implementation
    protected static void nativeSetLoginInfo(TUIRoomEngineJni.LoginUserInfo userInfo,
                                             TUIRoomEngineJni.ActionCallback callback) {
        User self = NativeEngineState.self();
        if (self == null) {
            callback.onError(TUICommonDefine.Error.SDK_NOT_INITIALIZED.getValue(), "not logged in");
            return;
        }
        self.userName = userInfo.getUserName() == null ? "" : userInfo.getUserName();
        self.avatarUrl = userInfo.getAvatarUrl() == null ? "" : userInfo.getAvatarUrl();
        self.customInfo.clear();
        if (userInfo.getCustomInfo() != null) {
            for (Object key : userInfo.getCustomInfo().keySet()) {
                self.customInfo.put((String) key, (byte[]) userInfo.getCustomInfo().get(key));
            }
        }
        callback.onSuccess();
    }

    @Implementation
    protected static TUIRoomDefine.LoginUserInfo nativeGetSelfInfo() {
        User self = NativeEngineState.self();
        if (self == null) {
            return TUIRoomEngineJni.LoginUserInfo.createLoginUserInfo("", "", "", new HashMap<>());
        }
        return TUIRoomEngineJni.LoginUserInfo.createLoginUserInfo(self.userId, self.userName, self.avatarUrl,
                new HashMap<>(self.customInfo));
    }

    // ---- room life cycle ----

    @Implementation
    protected static void nativeCreateRoom(long nativePipeline, TUIRoomEngineJni.RoomInfo roomInfo,
                                           TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        if (pipeline == null || pipeline.userId == null) {
            callback.onError(TUICommonDefine.Error.SDK_NOT_INITIALIZED.getValue(), "not logged in");
            return;
        }
        if (TextUtils.isEmpty(roomInfo.getRoomId())) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_INVALID.getValue(), "roomId is empty");
            return;
        }
        Room room = NativeEngineState.createRoom(roomInfo.getRoomId());
        if (room == null) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_OCCUPIED.getValue(), "room id is occupied");
            return;
        }
        room.roomType = roomInfo.getRoomType();
        room.name = TextUtils.isEmpty(roomInfo.getName()) ? room.roomId : roomInfo.getName();
        room.ownerId = pipeline.userId;
        room.cameraDisabled = roomInfo.isCameraDisableForAllUser();
        room.microphoneDisabled = roomInfo.isMicrophoneDisableForAllUser();
        room.screenShareDisabled = roomInfo.isScreenShareDisableForAllUser();
        room.messageDisabled = roomInfo.isMessageDisableForAllUser();
        room.seatEnabled = roomInfo.isSeatEnabled();
        room.seatMode = roomInfo.getSeatMode();
        room.maxSeatCount = roomInfo.getMaxSeatCount();
        room.password = roomInfo.getPassword() == null ? "" : roomInfo.getPassword();
        callback.onSuccess();
    }

    @Implementation
    protected static void nativeEnterRoom(long nativePipeline, String roomId, int roomType,
                                          TUIRoomEngineJni.EnterRoomOptions enterRoomOptions,
                                          TUIRoomEngineJni.GetRoomInfoCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        if (pipeline == null || pipeline.userId == null) {
            callback.onError(TUICommonDefine.Error.SDK_NOT_INITIALIZED.getValue(), "not logged in");
            return;
        }
        Room room = NativeEngineState.room(roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "room does not exist");
            return;
        }
        if (pipeline.roomId != null && !pipeline.roomId.equals(roomId)) {
            callback.onError(TUICommonDefine.Error.ALREADY_IN_OTHER_ROOM.getValue(), "already in another room");
            return;
        }
        boolean isOwner = pipeline.userId.equals(room.ownerId);
        String password = enterRoomOptions.getPassword();
        if (!isOwner && !TextUtils.isEmpty(room.password) && !room.password.equals(password)) {
            TUICommonDefine.Error error = TextUtils.isEmpty(password)
                    ? TUICommonDefine.Error.NEED_PASSWORD : TUICommonDefine.Error.WRONG_PASSWORD;
            callback.onError(error.getValue(), "password required");
            return;
        }
        Member member = room.members.get(pipeline.userId);
        boolean joined = member == null;
        if (joined) {
            int role = isOwner ? TUIRoomDefine.Role.ROOM_OWNER.getValue() : TUIRoomDefine.Role.GENERAL_USER.getValue();
            member = new Member(NativeEngineState.user(pipeline.userId), role);
            room.members.put(pipeline.userId, member);
        }
        pipeline.roomId = roomId;
        callback.onSuccess(roomInfoOf(room));
        if (joined) {
            TUIRoomDefine.UserInfo userInfo = userInfoOf(member);
            int count = room.members.size();
            NativeEngineState.toOthersInRoom(pipeline, roomId, other -> {
                TUIRoomEngineJni jni = (TUIRoomEngineJni) other.engine;
                jni.onRemoteUserEnterRoom(roomId, userInfo);
                jni.onRoomUserCountChanged(roomId, count);
            });
        }
    }

    @Implementation
    protected static void nativeExitRoom(long nativePipeline, boolean syncWaiting,
                                         TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Member member = memberOf(pipeline);
        if (member == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
            return;
        }
        String roomId = pipeline.roomId;
        NativeEngineState.room(roomId).members.remove(pipeline.userId);
        pipeline.roomId = null;
        callback.onSuccess();
        announceLeave(pipeline, roomId, member);
    }

    @Implementation
    protected static void nativeDestroyRoom(long nativePipeline, TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Member member = memberOf(pipeline);
        if (member == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
            return;
        }
        String roomId = pipeline.roomId;
        if (!pipeline.userId.equals(NativeEngineState.room(roomId).ownerId)) {
            callback.onError(TUICommonDefine.Error.NEED_OWNER_PERMISSION.getValue(), "only the owner can destroy the room");
            return;
        }
        NativeEngineState.removeRoom(roomId);
        pipeline.roomId = null;
        callback.onSuccess();
        for (Pipeline other : NativeEngineState.pipelinesInRoom(roomId, pipeline.type)) {
            other.roomId = null;
            ((TUIRoomEngineJni) other.engine).onRoomDismissed(roomId, TUIRoomDefine.RoomDismissedReason.BY_OWNER.getValue());
        }
    }

    @Implementation
    protected static void nativeFetchRoomInfo(long nativePipeline, TUIRoomEngineJni.GetRoomInfoCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Room room = pipeline == null ? null : NativeEngineState.room(pipeline.roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
            return;
        }
        callback.onSuccess(roomInfoOf(room));
    }

    @Implementation
    protected static void nativeFetchRoomInfoById(long nativePipeline, String roomId, int roomType,
                                                  TUIRoomEngineJni.GetRoomInfoCallback callback) {
        Room room = NativeEngineState.room(roomId);
        if (room == null || room.roomType != roomType) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "room does not exist");
            return;
        }
        callback.onSuccess(roomInfoOf(room));
    }

    // ---- helpers for this and later natives ----

    /** The member the pipeline's user is in its current room, or null when it is in none. */
    public static Member memberOf(Pipeline pipeline) {
        if (pipeline == null || pipeline.userId == null) {
            return null;
        }
        Room room = NativeEngineState.room(pipeline.roomId);
        return room == null ? null : room.members.get(pipeline.userId);
    }

    public static TUIRoomDefine.RoomInfo roomInfoOf(Room room) {
        User owner = NativeEngineState.user(room.ownerId);
        return TUIRoomEngineJni.createRoomInfo(owner.userId, owner.userName, owner.avatarUrl, room.createTime,
                room.members.size(), room.roomId, room.roomType, room.name, room.cameraDisabled,
                room.microphoneDisabled, room.screenShareDisabled, room.messageDisabled, room.seatEnabled,
                room.seatMode, room.maxSeatCount, room.password);
    }

    public static TUIRoomDefine.UserInfo userInfoOf(Member member) {
        return TUIRoomEngineJni.UserInfo.createUserInfo(member.user.userId, member.user.userName, member.nameCard,
                member.user.avatarUrl, member.role, member.hasAudio, member.hasVideo, member.hasScreen,
                member.messageDisabled, new HashMap<>(member.customInfo));
    }

    private static void announceLeave(Pipeline pipeline, String roomId, Member member) {
        Room room = NativeEngineState.room(roomId);
        if (room == null) {
            return;
        }
        TUIRoomDefine.UserInfo userInfo = userInfoOf(member);
        int count = room.members.size();
        NativeEngineState.toOthersInRoom(pipeline, roomId, other -> {
            TUIRoomEngineJni jni = (TUIRoomEngineJni) other.engine;
            jni.onRemoteUserLeaveRoom(roomId, userInfo);
            jni.onRoomUserCountChanged(roomId, count);
        });
    }

    private static long managerHandle(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        return pipeline == null ? 0 : NativeEngineState.alias(pipeline);
    }
}
