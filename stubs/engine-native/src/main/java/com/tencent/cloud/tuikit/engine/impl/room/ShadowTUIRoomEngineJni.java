/*
 * Stand-in for the native side of TUIRoomEngineJni (a Robolectric shadow over NativeEngineState):
 * engine pipelines, login and profile, the room life cycle (create, enter, exit, destroy, fetch),
 * room settings and metadata, local and remote media state, members, seats, requests and admin
 * control, plus the bridge APIs searchUsers and callExperimentalAPI. A call changes the stored
 * state and the engines in the room hear of it; the only checks are the ones a seat table needs
 * and that a general user applies for a seat in apply mode. Results go to the Jni's own callback
 * wrappers, events to the engines' Jni event methods; both are computed from the stored state.
 * Natives not implemented here return 0/null and call nothing.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import android.app.ActivityThread;
import android.text.TextUtils;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.internal.TUIConstantDefine;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.ShadowTUIPipelineBridge;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Member;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.User;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.trtc.TRTCCloudImpl;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUIRoomEngineJni.class, isInAndroidSdk = false)
public class ShadowTUIRoomEngineJni {
    private static final String SHARED_ENGINE = "sharedEngine";
    private static final String TRTC_CLOUD    = "trtcCloud";
    private static final String CAMERA_OPEN   = "cameraOpen";
    private static final String PUSH_STOPPED  = "pushStopped";
    /** Pipeline keys of the remote streams played ("userId/streamType") and the remote audio muted. */
    public static final String PLAYING        = "playing";
    public static final String MUTED_AUDIO    = "mutedAudio";
    private static final String SEATS         = "seats";
    private static final String REQUESTS      = "requests";
    private static final String TAGS          = "tags";
    private static final int CAMERA_STREAM    = 0;
    private static final int SCREEN_STREAM    = 1;
    private static final int BY_SELF          = 0;
    private static final int BY_ADMIN         = 1;
    private static final int NO_SEAT          = -1;
    private static int sRequestCount;

    /**
     * Room-pipeline APIs of the bridge that belong to the engine itself: searchUsers ([keyword,
     * cursor], answered with the members whose id or name holds the keyword) and
     * callExperimentalAPI ([json], handed to the engine's media SDK instance).
     */
    public static boolean handleApi(Pipeline pipeline, String api, JSONArray params,
                                    NativeEngineState.Responder responder) {
        if ("searchUsers".equals(api)) {
            Room room = NativeEngineState.room(pipeline.roomId);
            if (room == null) {
                responder.respond(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(),
                        "not in a room", "");
                return true;
            }
            String keyword = params.optString(0);
            JSONArray users = new JSONArray();
            for (Member member : room.members.values()) {
                if (member.user.userId.contains(keyword) || member.user.userName.contains(keyword)) {
                    users.put(userJson(member));
                }
            }
            JSONObject result = new JSONObject(Map.of("userInfoList", users, "cursor", ""));
            responder.respond(0, "", new JSONArray().put(result).toString());
            return true;
        }
        if ("callExperimentalAPI".equals(api)) {
            String result = trtcCloudOf(pipeline).callExperimentalAPI(params.optString(0));
            if (result.isEmpty()) {
                responder.respond(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), "not an experimental API call",
                        "");
            } else {
                responder.respond(0, "", new JSONArray().put(result).toString());
            }
            return true;
        }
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
    protected static TRTCCloud nativeGetTRTCCloud(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        return pipeline == null ? null : trtcCloudOf(pipeline);
    }

    /** The media SDK instance of the engine: the shared one for the shared engine, else its own. */
    public static TRTCCloud trtcCloudOf(Pipeline pipeline) {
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
        // Only an empty userId or userSig fails here; appId, initPath and logPath are ignored and
        // the userSig is never verified, whereas the real engine rejects a login whose userSig
        // does not check out.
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

    // ---- room settings and metadata ----

    @Implementation
    protected static void nativeUpdateRoomNameByAdmin(long nativePipeline, String roomName,
                                                      TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room != null) {
            room.name = roomName;
            callback.onSuccess();
            toAllInRoom(room.roomId, jni -> jni.onRoomNameChanged(room.roomId, roomName));
        }
    }

    @Implementation
    protected static void nativeUpdateRoomSeatModeByAdmin(long nativePipeline, int seatMode,
                                                          TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room != null) {
            room.seatMode = seatMode;
            callback.onSuccess();
            toAllInRoom(room.roomId, jni -> jni.onRoomSeatModeChanged(room.roomId, jni.createSeatMode(seatMode)));
        }
    }

    @Implementation
    protected static void nativeUpdateRoomPasswordByAdmin(long nativePipeline, String password,
                                                          TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room != null) {
            room.password = password == null ? "" : password;
            callback.onSuccess();
        }
    }

    /** Answers the values of the given keys, or of all keys when none are given, as one JSON object. */
    @Implementation
    protected static void nativeGetRoomMetadata(long nativePipeline, String[] keys,
                                                TUIRoomEngineJni.GetRoomMetadataCallback callback) {
        Room room = NativeEngineState.room(NativeEngineState.pipeline(nativePipeline).roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
            return;
        }
        Map<String, String> result = new HashMap<>(room.metadata);
        if (keys.length > 0) {
            result.keySet().retainAll(Arrays.asList(keys));
        }
        callback.onSuccess(new JSONObject(result).toString());
    }

    @Implementation
    protected static void nativeSetRoomMetadataByAdmin(long nativePipeline, String jsonStr,
                                                       TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room == null) {
            return;
        }
        JSONObject metadata;
        try {
            metadata = new JSONObject(jsonStr);
        } catch (JSONException e) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), "metadata is not a JSON object");
            return;
        }
        for (Iterator<String> keys = metadata.keys(); keys.hasNext(); ) {
            String key = keys.next();
            room.metadata.put(key, metadata.optString(key));
        }
        callback.onSuccess();
        for (Iterator<String> keys = metadata.keys(); keys.hasNext(); ) {
            String key = keys.next();
            toAllInRoom(room.roomId, jni -> jni.onRoomMetadataChanged(key, room.metadata.get(key)));
        }
    }

    /** The static experimental API goes to the shared media SDK instance. */
    @Implementation
    protected static void nativeCallExperimentalAPI(String jsonStr) {
        TRTCCloud.sharedInstance(ActivityThread.currentApplication()).callExperimentalAPI(jsonStr);
    }

    // ---- local camera, microphone, screen sharing and push ----

    @Implementation
    protected static void nativeOpenLocalCamera(long nativePipeline, int frontCamera, int type,
                                                TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        pipeline.extra.put(CAMERA_OPEN, true);
        callback.onSuccess();
        if (!pipeline.extra.containsKey(PUSH_STOPPED)) {
            changeVideo(pipeline, memberOf(pipeline), CAMERA_STREAM, true, BY_SELF);
        }
    }

    @Implementation
    protected static void nativeCloseLocalCamera(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        pipeline.extra.remove(CAMERA_OPEN);
        changeVideo(pipeline, memberOf(pipeline), CAMERA_STREAM, false, BY_SELF);
    }

    @Implementation
    protected static void nativeStartPushLocalVideo(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        pipeline.extra.remove(PUSH_STOPPED);
        if (pipeline.extra.containsKey(CAMERA_OPEN)) {
            changeVideo(pipeline, memberOf(pipeline), CAMERA_STREAM, true, BY_SELF);
        }
    }

    @Implementation
    protected static void nativeStopPushLocalVideo(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        pipeline.extra.put(PUSH_STOPPED, true);
        changeVideo(pipeline, memberOf(pipeline), CAMERA_STREAM, false, BY_SELF);
    }

    @Implementation
    protected static void nativeStartScreenSharing(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        changeVideo(pipeline, memberOf(pipeline), SCREEN_STREAM, true, BY_SELF);
    }

    @Implementation
    protected static void nativeStopScreenSharing(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        changeVideo(pipeline, memberOf(pipeline), SCREEN_STREAM, false, BY_SELF);
    }

    @Implementation
    protected static void nativeOpenLocalMicrophone(long nativePipeline, int type,
                                                    TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        callback.onSuccess();
        changeAudio(pipeline, memberOf(pipeline), true, BY_SELF);
    }

    @Implementation
    protected static void nativeCloseLocalMicrophone(long nativePipeline) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        changeAudio(pipeline, memberOf(pipeline), false, BY_SELF);
    }

    @Implementation
    protected static void nativeMuteLocalAudio(long nativePipeline) {
        nativeCloseLocalMicrophone(nativePipeline);
    }

    @Implementation
    protected static void nativeUnmuteLocalAudio(long nativePipeline, TUIRoomEngineJni.ActionCallback callback) {
        nativeOpenLocalMicrophone(nativePipeline, 0, callback);
    }

    // ---- remote users ----

    /** Plays at once when the user sends that stream, else waits for it (loading). */
    @Implementation
    protected static void nativeStartPlayRemoteVideo(long nativePipeline, String userID, int streamType,
                                                     TUIRoomEngineJni.PlayCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Room room = NativeEngineState.room(pipeline.roomId);
        Member member = room == null ? null : room.members.get(userID);
        if (member == null) {
            callback.onPlayError(userID, TUICommonDefine.Error.USER_NOT_EXIST.getValue(), "user is not in the room");
            return;
        }
        setOf(pipeline, PLAYING).add(userID + "/" + streamType);
        if (streamType == SCREEN_STREAM ? member.hasScreen : member.hasVideo) {
            callback.onPlaying(userID);
        } else {
            callback.onLoading(userID);
        }
    }

    @Implementation
    protected static void nativeStopPlayRemoteVideo(long nativePipeline, String userID, int streamType) {
        setOf(NativeEngineState.pipeline(nativePipeline), PLAYING).remove(userID + "/" + streamType);
    }

    @Implementation
    protected static void nativeMuteRemoteAudioStream(long nativePipeline, String userID, boolean mute) {
        Set<String> muted = setOf(NativeEngineState.pipeline(nativePipeline), MUTED_AUDIO);
        if (mute) {
            muted.add(userID);
        } else {
            muted.remove(userID);
        }
    }

    /** The set of strings the pipeline keeps under the key (remote streams played, audio muted). */
    @SuppressWarnings("unchecked")
    public static Set<String> setOf(Pipeline pipeline, String key) {
        return (Set<String>) pipeline.extra.computeIfAbsent(key, k -> new LinkedHashSet<String>());
    }

    // ---- members ----

    @Implementation
    protected static void nativeGetUserList(long nativePipeline, long nextSequence,
                                            TUIRoomEngineJni.GetUserListJniCallback callback) {
        Room room = NativeEngineState.room(NativeEngineState.pipeline(nativePipeline).roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
            return;
        }
        // nextSequence is ignored and every member comes back in one page with next sequence 0,
        // whereas the real engine hands a large member list out in pages.
        callback.onSuccess(userList(room, room.members.keySet()));
    }

    @Implementation
    protected static void nativeGetUserInfo(long nativePipeline, String userId,
                                            TUIRoomEngineJni.GetUserInfoCallback callback) {
        Room room = NativeEngineState.room(NativeEngineState.pipeline(nativePipeline).roomId);
        Member member = room == null ? null : room.members.get(userId);
        if (member == null) {
            callback.onError(TUICommonDefine.Error.USER_NOT_EXIST.getValue(), "user is not in the room");
            return;
        }
        callback.onSuccess(userInfoOf(member));
    }

    @Implementation
    protected static void nativeChangeUserRole(long nativePipeline, String userId, int role,
                                               TUIRoomEngineJni.ActionCallback callback) {
        Member member = memberIn(roomOf(nativePipeline, callback), userId, callback);
        if (member != null) {
            member.role = role;
            callback.onSuccess();
            userInfoChanged(nativePipeline, member, TUIRoomDefine.UserInfoModifyFlag.USER_ROLE);
        }
    }

    @Implementation
    protected static void nativeChangeUserNameCard(long nativePipeline, String userId, String nameCard,
                                                   TUIRoomEngineJni.ActionCallback callback) {
        Member member = memberIn(roomOf(nativePipeline, callback), userId, callback);
        if (member != null) {
            member.nameCard = nameCard == null ? "" : nameCard;
            callback.onSuccess();
            userInfoChanged(nativePipeline, member, TUIRoomDefine.UserInfoModifyFlag.NAME_CARD);
        }
    }

    /** The user leaves the room: its engines are told they were kicked out, the others see it leave. */
    @Implementation
    protected static void nativeKickRemoteUserOutOfRoom(long nativePipeline, String userId,
                                                        TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        Member member = memberIn(room, userId, callback);
        if (member == null) {
            return;
        }
        room.members.remove(userId);
        callback.onSuccess();
        for (Pipeline kicked : NativeEngineState.pipelinesInRoom(room.roomId, NativeEngineState.PIPELINE_ROOM)) {
            if (userId.equals(kicked.userId)) {
                kicked.roomId = null;
                TUIRoomEngineJni jni = (TUIRoomEngineJni) kicked.engine;
                jni.onKickedOutOfRoom(room.roomId, jni.createKickedOutOfRoomReason(0), "kicked out by admin");
                announceLeave(kicked, room.roomId, member);
            }
        }
    }

    @Implementation
    protected static void nativeSetCustomInfoForUser(long nativePipeline, String userId,
                                                     HashMap<String, byte[]> customInfo,
                                                     TUIRoomEngineJni.ActionCallback callback) {
        Member member = memberIn(roomOf(nativePipeline, callback), userId, callback);
        if (member != null) {
            for (String key : TUIRoomEngineJni.getMapKeys(customInfo)) {
                member.customInfo.put(key, TUIRoomEngineJni.getMapValue(customInfo, key));
            }
            callback.onSuccess();
        }
    }

    @Implementation
    protected static void nativeAddCategoryTagForUsers(long nativePipeline, int tag, String[] userArray,
                                                       TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room != null) {
            tagged(room, tag).addAll(Arrays.asList(userArray));
            callback.onSuccess();
        }
    }

    @Implementation
    protected static void nativeRemoveCategoryTagForUsers(long nativePipeline, int tag, String[] userArray,
                                                          TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room != null) {
            tagged(room, tag).removeAll(Arrays.asList(userArray));
            callback.onSuccess();
        }
    }

    @Implementation
    protected static void nativeGetUserListByTag(long nativePipeline, int tag, long nextSequence,
                                                 TUIRoomEngineJni.GetUserListJniCallback callback) {
        Room room = NativeEngineState.room(NativeEngineState.pipeline(nativePipeline).roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
            return;
        }
        // As in nativeGetUserList, nextSequence is ignored and all tagged users who are still
        // members come back in one page with next sequence 0.
        callback.onSuccess(userList(room, tagged(room, tag)));
    }

    // ---- seats ----

    @Implementation
    protected static void nativeGetSeatList(long nativePipeline, TUIRoomEngineJni.GetSeatListJniCallback callback) {
        Room room = NativeEngineState.room(NativeEngineState.pipeline(nativePipeline).roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
            return;
        }
        callback.onSuccess(seatInfos(room, allSeats(room)));
    }

    /** Seats the user at once, unless the room asks a general user to apply to the admins first. */
    @Implementation
    protected static TUIRoomDefine.Request nativeTakeSeat(long nativePipeline, int seatIndex, int timeout,
                                                          TUIRoomEngineJni.RequestCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Member member = memberOf(pipeline);
        Room room = member == null ? null : NativeEngineState.room(pipeline.roomId);
        int error = room == null ? TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue()
                : seatOf(room, pipeline.userId) >= 0 ? TUICommonDefine.Error.ALREADY_IN_SEAT.getValue()
                : seatError(room, seatIndex);
        if (error != 0) {
            callback.onError("", pipeline.userId, error, "cannot take the seat");
            return new TUIRoomDefine.Request();
        }
        if (room.seatMode == TUIRoomDefine.SeatMode.APPLY_TO_TAKE.getValue()
                && member.role == TUIRoomDefine.Role.GENERAL_USER.getValue()) {
            return sendRequest(pipeline, TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT, null, seatIndex, callback);
        }
        TUIRoomDefine.Request request = newRequest(member, TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT);
        takeSeat(room, seatIndex, pipeline.userId);
        callback.onAccepted(request.requestId, pipeline.userId);
        return request;
    }

    @Implementation
    protected static void nativeLeaveSeat(long nativePipeline, TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Room room = roomOf(nativePipeline, callback);
        if (room != null) {
            leaveSeat(room, pipeline.userId, callback);
        }
    }

    @Implementation
    protected static void nativeMoveToSeat(long nativePipeline, int seatIndex,
                                           TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Room room = roomOf(nativePipeline, callback);
        if (room == null) {
            return;
        }
        int error = seatOf(room, pipeline.userId) < 0 ? TUICommonDefine.Error.USER_NOT_IN_SEAT.getValue()
                : seatError(room, seatIndex);
        if (error != 0) {
            callback.onError(error, "cannot move to the seat");
            return;
        }
        takeSeat(room, seatIndex, pipeline.userId);
        callback.onSuccess();
    }

    @Implementation
    protected static void nativeLockSeatByAdmin(long nativePipeline, int seatIndex,
                                                TUIRoomEngineJni.SeatLockParams params,
                                                TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room == null) {
            return;
        }
        Seat[] seats = seatsOf(room);
        if (seatIndex < 0 || seatIndex >= seats.length) {
            callback.onError(TUICommonDefine.Error.SEAT_INDEX_NOT_EXIST.getValue(), "no such seat");
            return;
        }
        seats[seatIndex].locked = params.isSeatLock();
        seats[seatIndex].videoLocked = params.isVideoLock();
        seats[seatIndex].audioLocked = params.isAudioLock();
        callback.onSuccess();
        announceSeats(room, new int[0], new ArrayList<>());
    }

    /** Invites the user to the seat; the user answers through responseRemoteRequest. */
    @Implementation
    protected static TUIRoomDefine.Request nativeTakeUserOnSeatByAdmin(long nativePipeline, int seatIndex,
                                                                       String userId, int timeout,
                                                                       TUIRoomEngineJni.RequestCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Room room = NativeEngineState.room(pipeline.roomId);
        int error = room == null ? TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue()
                : !room.members.containsKey(userId) ? TUICommonDefine.Error.USER_NOT_EXIST.getValue()
                : seatError(room, seatIndex);
        if (error != 0) {
            callback.onError("", userId, error, "cannot take the user on the seat");
            return new TUIRoomDefine.Request();
        }
        return sendRequest(pipeline, TUIRoomDefine.RequestAction.REQUEST_REMOTE_USER_ON_SEAT, userId, seatIndex,
                callback);
    }

    @Implementation
    protected static void nativeKickUserOffSeatByAdmin(long nativePipeline, int seatIndex, String userId,
                                                       TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Room room = roomOf(nativePipeline, callback);
        if (room == null) {
            return;
        }
        int index = seatOf(room, userId);
        if (!leaveSeat(room, userId, callback)) {
            return;
        }
        TUIRoomDefine.UserInfo operator = userInfoOf(memberOf(pipeline));
        for (Pipeline other : NativeEngineState.pipelinesInRoom(room.roomId, NativeEngineState.PIPELINE_ROOM)) {
            if (userId.equals(other.userId)) {
                ((TUIRoomEngineJni) other.engine).onKickedOffSeat(index, operator);
            }
        }
    }

    @Implementation
    protected static void nativeGetSeatApplicationList(long nativePipeline,
                                                       TUIRoomEngineJni.RequestListCallback callback) {
        Room room = NativeEngineState.room(NativeEngineState.pipeline(nativePipeline).roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
            return;
        }
        List<TUIRoomDefine.Request> list = new ArrayList<>();
        for (PendingRequest pending : requestsOf(room).values()) {
            if (pending.request.requestAction == TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT) {
                list.add(pending.request);
            }
        }
        int size = list.size();
        int[] actions = new int[size];
        int[] timestamps = new int[size];
        String[][] texts = new String[5][size];
        for (int i = 0; i < size; i++) {
            TUIRoomDefine.Request request = list.get(i);
            actions[i] = request.requestAction.getValue();
            timestamps[i] = (int) request.timestamp;
            texts[0][i] = request.requestId;
            texts[1][i] = request.userId;
            texts[2][i] = request.userName;
            texts[3][i] = request.avatarUrl;
            texts[4][i] = request.content;
        }
        callback.onSuccess(TUIRoomEngineJni.createRequestList(actions, timestamps, texts[0], texts[1], texts[2],
                texts[3], texts[4]));
    }

    // ---- requests ----

    /** Agreeing to a seat request seats its user; the sender hears the answer, other receivers that it was handled. */
    @Implementation
    protected static void nativeResponseRemoteRequest(long nativePipeline, String requestId, boolean agree,
                                                      TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Room room = NativeEngineState.room(pipeline.roomId);
        PendingRequest pending = room == null ? null : requestsOf(room).remove(requestId);
        if (pending == null) {
            callback.onError(TUICommonDefine.Error.REQUEST_ID_INVALID.getValue(), "no such request");
            return;
        }
        if (agree && pending.seatIndex != NO_SEAT) {
            String seated = pending.targetUserId == null ? pending.request.userId : pending.targetUserId;
            int error = seatError(room, pending.seatIndex);
            if (error != 0) {
                callback.onError(error, "cannot take the seat");
                pending.callback.onError(requestId, seated, error, "cannot take the seat");
                return;
            }
            takeSeat(room, pending.seatIndex, seated);
        }
        callback.onSuccess();
        if (agree) {
            pending.callback.onAccepted(requestId, pipeline.userId);
        } else {
            pending.callback.onRejected(requestId, pipeline.userId, "rejected");
        }
        TUIRoomDefine.UserInfo operator = userInfoOf(memberOf(pipeline));
        for (Pipeline receiver : receivers(room, pending)) {
            if (receiver != pipeline) {
                ((TUIRoomEngineJni) receiver.engine).onRequestProcessed(pending.request, operator);
            }
        }
    }

    @Implementation
    protected static void nativeCancelRequest(long nativePipeline, String requestId,
                                              TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Room room = NativeEngineState.room(pipeline.roomId);
        PendingRequest pending = room == null ? null : requestsOf(room).get(requestId);
        if (pending == null || pending.sender != pipeline) {
            callback.onError(TUICommonDefine.Error.REQUEST_ID_INVALID.getValue(), "no such request");
            return;
        }
        requestsOf(room).remove(requestId);
        callback.onSuccess();
        pending.callback.onCancelled(requestId, pipeline.userId);
        TUIRoomDefine.UserInfo operator = userInfoOf(memberOf(pipeline));
        for (Pipeline receiver : receivers(room, pending)) {
            ((TUIRoomEngineJni) receiver.engine).onRequestCancelled(pending.request, operator);
        }
    }

    // ---- admin device and chat control ----

    @Implementation
    protected static void nativeDisableDeviceForAllUserByAdmin(long nativePipeline, boolean isDisable, int mediaDevice,
                                                               TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room == null) {
            return;
        }
        String roomId = room.roomId;
        if (mediaDevice == TUIRoomDefine.MediaDevice.MICROPHONE.getValue()) {
            room.microphoneDisabled = isDisable;
            callback.onSuccess();
            toAllInRoom(roomId, jni -> jni.onAllUserMicrophoneDisableChanged(roomId, isDisable));
        } else if (mediaDevice == TUIRoomDefine.MediaDevice.CAMERA.getValue()) {
            room.cameraDisabled = isDisable;
            callback.onSuccess();
            toAllInRoom(roomId, jni -> jni.onAllUserCameraDisableChanged(roomId, isDisable));
        } else {
            room.screenShareDisabled = isDisable;
            callback.onSuccess();
            toAllInRoom(roomId, jni -> jni.onScreenShareForAllUserDisableChanged(roomId, isDisable));
        }
    }

    @Implementation
    protected static void nativeCloseRemoteDeviceByAdmin(long nativePipeline, String userId, int mediaDevice,
                                                         TUIRoomEngineJni.ActionCallback callback) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipeline);
        Member member = memberIn(roomOf(nativePipeline, callback), userId, callback);
        if (member == null) {
            return;
        }
        callback.onSuccess();
        if (mediaDevice == TUIRoomDefine.MediaDevice.MICROPHONE.getValue()) {
            changeAudio(pipeline, member, false, BY_ADMIN);
        } else {
            int streamType = mediaDevice == TUIRoomDefine.MediaDevice.CAMERA.getValue() ? CAMERA_STREAM : SCREEN_STREAM;
            changeVideo(pipeline, member, streamType, false, BY_ADMIN);
        }
    }

    @Implementation
    protected static TUIRoomDefine.Request nativeOpenRemoteDeviceByAdmin(long nativePipeline, String userId,
                                                                         int mediaDevice, int timeoutSeconds,
                                                                         TUIRoomEngineJni.RequestCallback callback) {
        TUIRoomDefine.RequestAction action = mediaDevice == TUIRoomDefine.MediaDevice.MICROPHONE.getValue()
                ? TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE
                : TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA;
        return sendRequest(NativeEngineState.pipeline(nativePipeline), action, userId, NO_SEAT, callback);
    }

    @Implementation
    protected static TUIRoomDefine.Request nativeApplyToAdminToOpenLocalDevice(
            long nativePipeline, int mediaDevice, int timeoutSeconds, TUIRoomEngineJni.RequestCallback callback) {
        TUIRoomDefine.RequestAction action = mediaDevice == TUIRoomDefine.MediaDevice.MICROPHONE.getValue()
                ? TUIRoomDefine.RequestAction.REQUEST_APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE
                : mediaDevice == TUIRoomDefine.MediaDevice.CAMERA.getValue()
                ? TUIRoomDefine.RequestAction.REQUEST_APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA
                : TUIRoomDefine.RequestAction.REQUEST_APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE;
        return sendRequest(NativeEngineState.pipeline(nativePipeline), action, null, NO_SEAT, callback);
    }

    @Implementation
    protected static void nativeDisableSendingMessageByAdmin(long nativePipeline, boolean isDisable, String userId,
                                                             TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        Member member = memberIn(room, userId, callback);
        if (member != null) {
            member.messageDisabled = isDisable;
            callback.onSuccess();
            toAllInRoom(room.roomId, jni -> jni.onSendMessageForUserDisableChanged(room.roomId, userId, isDisable));
        }
    }

    @Implementation
    protected static void nativeDisableSendingMessageForAllUser(long nativePipeline, boolean isDisable,
                                                                TUIRoomEngineJni.ActionCallback callback) {
        Room room = roomOf(nativePipeline, callback);
        if (room != null) {
            room.messageDisabled = isDisable;
            callback.onSuccess();
            toAllInRoom(room.roomId, jni -> jni.onSendMessageForAllUserDisableChanged(room.roomId, isDisable));
        }
    }

    // ---- room state kept for the natives above ----

    /** One seat: its user ("" when free) and its locks. */
    private static final class Seat {
        String userId = "";
        boolean locked;
        boolean videoLocked;
        boolean audioLocked;
    }

    /** A request waiting for an answer; targetUserId null means the room's owner and managers. */
    private static final class PendingRequest {
        final TUIRoomDefine.Request request;
        final Pipeline sender;
        final String targetUserId;
        final int seatIndex;
        final TUIRoomEngineJni.RequestCallback callback;

        PendingRequest(TUIRoomDefine.Request request, Pipeline sender, String targetUserId, int seatIndex,
                       TUIRoomEngineJni.RequestCallback callback) {
            this.request = request;
            this.sender = sender;
            this.targetUserId = targetUserId;
            this.seatIndex = seatIndex;
            this.callback = callback;
        }
    }

    /** The room the pipeline is in, or null after telling the callback it is in none. */
    private static Room roomOf(long nativePipeline, TUIRoomEngineJni.ActionCallback callback) {
        Room room = NativeEngineState.room(NativeEngineState.pipeline(nativePipeline).roomId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room");
        }
        return room;
    }

    /** The member of the room, or null after telling the callback there is none. */
    private static Member memberIn(Room room, String userId, TUIRoomEngineJni.ActionCallback callback) {
        Member member = room == null ? null : room.members.get(userId);
        if (room != null && member == null) {
            callback.onError(TUICommonDefine.Error.USER_NOT_EXIST.getValue(), "user is not in the room");
        }
        return member;
    }

    private static void toAllInRoom(String roomId, Consumer<TUIRoomEngineJni> event) {
        for (Pipeline pipeline : NativeEngineState.pipelinesInRoom(roomId, NativeEngineState.PIPELINE_ROOM)) {
            event.accept((TUIRoomEngineJni) pipeline.engine);
        }
    }

    private static void changeVideo(Pipeline pipeline, Member member, int streamType, boolean hasVideo, int reason) {
        if (member == null || (streamType == SCREEN_STREAM ? member.hasScreen : member.hasVideo) == hasVideo) {
            return;
        }
        if (streamType == SCREEN_STREAM) {
            member.hasScreen = hasVideo;
        } else {
            member.hasVideo = hasVideo;
        }
        String userId = member.user.userId;
        toAllInRoom(pipeline.roomId, jni -> jni.onUserVideoStateChanged(userId, jni.createVideoStreamType(streamType),
                hasVideo, jni.createChangeReason(reason)));
    }

    private static void changeAudio(Pipeline pipeline, Member member, boolean hasAudio, int reason) {
        if (member == null || member.hasAudio == hasAudio) {
            return;
        }
        member.hasAudio = hasAudio;
        String userId = member.user.userId;
        toAllInRoom(pipeline.roomId,
                jni -> jni.onUserAudioStateChanged(userId, hasAudio, jni.createChangeReason(reason)));
    }

    private static void userInfoChanged(long nativePipeline, Member member, TUIRoomDefine.UserInfoModifyFlag flag) {
        TUIRoomDefine.UserInfo userInfo = userInfoOf(member);
        toAllInRoom(NativeEngineState.pipeline(nativePipeline).roomId,
                jni -> jni.onUserInfoChanged(userInfo, flag.getValue()));
    }

    private static TUIRoomDefine.UserListResult userList(Room room, Collection<String> userIds) {
        ArrayList<TUIRoomDefine.UserInfo> list = TUIRoomEngineJni.createUserInfoList();
        for (String userId : userIds) {
            if (room.members.containsKey(userId)) {
                TUIRoomEngineJni.insertUserInfo(list, userInfoOf(room.members.get(userId)));
            }
        }
        return TUIRoomEngineJni.UserListResult.createUserListResult(0, list);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> tagged(Room room, int tag) {
        Map<Integer, Set<String>> tags = (Map<Integer, Set<String>>) room.extra.computeIfAbsent(TAGS,
                key -> new HashMap<Integer, Set<String>>());
        return tags.computeIfAbsent(tag, key -> new LinkedHashSet<>());
    }

    private static Seat[] seatsOf(Room room) {
        return (Seat[]) room.extra.computeIfAbsent(SEATS, key -> {
            Seat[] seats = new Seat[Math.max(room.maxSeatCount, 0)];
            for (int index = 0; index < seats.length; index++) {
                seats[index] = new Seat();
            }
            return seats;
        });
    }

    private static int[] allSeats(Room room) {
        int[] indices = new int[seatsOf(room).length];
        for (int index = 0; index < indices.length; index++) {
            indices[index] = index;
        }
        return indices;
    }

    /** The user's seat index, or -1. */
    private static int seatOf(Room room, String userId) {
        Seat[] seats = seatsOf(room);
        for (int index = 0; index < seats.length; index++) {
            if (seats[index].userId.equals(userId)) {
                return index;
            }
        }
        return -1;
    }

    /** 0 when the seat exists and is free and unlocked, else the error code. */
    private static int seatError(Room room, int seatIndex) {
        Seat[] seats = seatsOf(room);
        if (seatIndex < 0 || seatIndex >= seats.length) {
            return TUICommonDefine.Error.SEAT_INDEX_NOT_EXIST.getValue();
        }
        if (seats[seatIndex].locked) {
            return TUICommonDefine.Error.SEAT_LOCKED.getValue();
        }
        return seats[seatIndex].userId.isEmpty() ? 0 : TUICommonDefine.Error.SEAT_OCCUPIED.getValue();
    }

    /** Seats the user, leaving the seat it had, and tells the room. */
    private static void takeSeat(Room room, int seatIndex, String userId) {
        Seat[] seats = seatsOf(room);
        int old = seatOf(room, userId);
        List<TUIRoomDefine.SeatInfo> left = old < 0 ? new ArrayList<>() : seatInfos(room, old);
        if (old >= 0) {
            seats[old].userId = "";
        }
        seats[seatIndex].userId = userId;
        announceSeats(room, new int[] {seatIndex}, left);
    }

    /** Frees the user's seat and tells the room; false after telling the callback the user has none. */
    private static boolean leaveSeat(Room room, String userId, TUIRoomEngineJni.ActionCallback callback) {
        int index = seatOf(room, userId);
        if (index < 0) {
            callback.onError(TUICommonDefine.Error.USER_NOT_IN_SEAT.getValue(), "user is not on a seat");
            return false;
        }
        List<TUIRoomDefine.SeatInfo> left = seatInfos(room, index);
        seatsOf(room)[index].userId = "";
        callback.onSuccess();
        announceSeats(room, new int[0], left);
        return true;
    }

    private static ArrayList<TUIRoomDefine.SeatInfo> seatInfos(Room room, int... indices) {
        Seat[] seats = seatsOf(room);
        int size = indices.length;
        String[][] texts = new String[4][size];
        boolean[][] locks = new boolean[3][size];
        for (int i = 0; i < size; i++) {
            Seat seat = seats[indices[i]];
            Member member = room.members.get(seat.userId);
            texts[0][i] = seat.userId;
            texts[1][i] = member == null ? "" : member.user.userName;
            texts[2][i] = member == null ? "" : member.nameCard;
            texts[3][i] = member == null ? "" : member.user.avatarUrl;
            locks[0][i] = seat.locked;
            locks[1][i] = seat.videoLocked;
            locks[2][i] = seat.audioLocked;
        }
        return TUIRoomEngineJni.createSeatInfoList(indices, texts[0], texts[1], texts[2], texts[3], locks[0], locks[1],
                locks[2]);
    }

    /**
     * Tells every engine in the room the new seat list, both as the Jni event and as the pipeline
     * event that the observer proxy reads.
     */
    private static void announceSeats(Room room, int[] seated, List<TUIRoomDefine.SeatInfo> left) {
        List<TUIRoomDefine.SeatInfo> all = seatInfos(room, allSeats(room));
        List<TUIRoomDefine.SeatInfo> seatedList = seatInfos(room, seated);
        JSONArray fullSeats = new JSONArray();
        for (TUIRoomDefine.SeatInfo seat : all) {
            Member member = room.members.get(seat.userId);
            int status = member == null ? 0 : 1;
            Map<String, Object> json = new HashMap<>(Map.of("roomId", room.roomId, "seatIndex", seat.index,
                    "isSeatLocked", seat.isLocked, "userId", seat.userId, "userName", seat.userName,
                    "userAvatar", seat.avatarUrl));
            json.put("userMicrophoneStatus", member == null || member.hasAudio ? 0 : 1);
            json.put("userCameraStatus", member == null || member.hasVideo ? 0 : 1);
            fullSeats.put(new JSONObject(json));
        }
        JSONArray params = new JSONArray(List.of(room.roomId, fullSeats, usersJson(room, seatedList),
                usersJson(room, left)));
        for (Pipeline pipeline : NativeEngineState.pipelinesInRoom(room.roomId, NativeEngineState.PIPELINE_ROOM)) {
            ((TUIRoomEngineJni) pipeline.engine).onSeatListChanged(all, seatedList, left);
            ShadowTUIPipelineBridge.emit(pipeline, "onSeatListChanged", params);
        }
    }

    /** The seated users as the pipeline's user objects (TUIConstantDefine keys). */
    private static JSONArray usersJson(Room room, List<TUIRoomDefine.SeatInfo> seats) {
        JSONArray users = new JSONArray();
        for (TUIRoomDefine.SeatInfo seat : seats) {
            Member member = room.members.get(seat.userId);
            if (member != null) {
                users.put(userJson(member));
            }
        }
        return users;
    }

    private static JSONObject userJson(Member member) {
        Map<String, Object> json = new HashMap<>(Map.of(TUIConstantDefine.USER_ID, member.user.userId,
                TUIConstantDefine.USER_NAME, member.user.userName, TUIConstantDefine.NAME_CARD, member.nameCard,
                TUIConstantDefine.AVATAR_URL, member.user.avatarUrl, TUIConstantDefine.USER_ROLE, member.role,
                TUIConstantDefine.HAS_AUDIO_STREAM, member.hasAudio, TUIConstantDefine.HAS_VIDEO_STREAM,
                member.hasVideo, TUIConstantDefine.HAS_SCREEN_STREAM, member.hasScreen,
                TUIConstantDefine.IS_MESSAGE_DISABLED, member.messageDisabled, TUIConstantDefine.LEVEL, 0));
        return new JSONObject(json);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, PendingRequest> requestsOf(Room room) {
        return (Map<String, PendingRequest>) room.extra.computeIfAbsent(REQUESTS,
                key -> new LinkedHashMap<String, PendingRequest>());
    }

    private static TUIRoomDefine.Request newRequest(Member sender, TUIRoomDefine.RequestAction action) {
        return TUIRoomEngineJni.Request.createRequest(action.getValue(), System.currentTimeMillis() / 1000,
                "request-" + (++sRequestCount), sender.user.userId, sender.user.userName, sender.nameCard,
                sender.user.avatarUrl, "");
    }

    /** Records the request and hands it to its receivers; the sender hears the answer through callback. */
    private static TUIRoomDefine.Request sendRequest(Pipeline sender, TUIRoomDefine.RequestAction action,
                                                     String targetUserId, int seatIndex,
                                                     TUIRoomEngineJni.RequestCallback callback) {
        Member member = memberOf(sender);
        if (member == null) {
            callback.onError("", sender.userId, TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(),
                    "not in a room");
            return new TUIRoomDefine.Request();
        }
        Room room = NativeEngineState.room(sender.roomId);
        TUIRoomDefine.Request request = newRequest(member, action);
        PendingRequest pending = new PendingRequest(request, sender, targetUserId, seatIndex, callback);
        // A pending request never expires in this stub: the timeout passed to the natives is
        // dropped, so RequestCallback.onTimeout is never called, whereas the real engine ends an
        // unanswered request after its timeout.
        requestsOf(room).put(request.requestId, pending);
        for (Pipeline receiver : receivers(room, pending)) {
            ((TUIRoomEngineJni) receiver.engine).onRequestReceived(request);
        }
        return request;
    }

    /** The engines that receive the request: the target user's, or those of the owner and managers. */
    private static List<Pipeline> receivers(Room room, PendingRequest pending) {
        List<Pipeline> result = new ArrayList<>();
        for (Pipeline pipeline : NativeEngineState.pipelinesInRoom(room.roomId, NativeEngineState.PIPELINE_ROOM)) {
            Member member = memberOf(pipeline);
            boolean isAdmin = member != null && member.role != TUIRoomDefine.Role.GENERAL_USER.getValue();
            if (pipeline != pending.sender && (pending.targetUserId == null ? isAdmin
                    : pending.targetUserId.equals(pipeline.userId))) {
                result.add(pipeline);
            }
        }
        return result;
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
