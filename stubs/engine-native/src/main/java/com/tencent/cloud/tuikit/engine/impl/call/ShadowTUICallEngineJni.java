/*
 * Stand-in for the native side of TUICallEngineJni (a Robolectric shadow over NativeEngineState):
 * the call pipeline joins the record its bridge created and acts as the user given to init
 * ("login"). Every call API goes through the Call pipeline bridge to handleApi, which keeps each
 * call (caller, invitees, members, media type, room) and relays it to the other parties' call
 * engines in the process as the pipeline events TUICallObserverProxy reads. An API that fails
 * answers its error code and raises onError. Each engine keeps the ids of the calls it took part in
 * (its call records), the experimental API requests it got and its own TRTCCloud.
 */
package com.tencent.cloud.tuikit.engine.impl.call;

import android.app.ActivityThread;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.ShadowTUIPipelineBridge;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.liteav.trtc.TRTCCloudImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUICallEngineJni.class, isInAndroidSdk = false)
public class ShadowTUICallEngineJni {
    /** Pipeline extra key: the experimental API requests the engine got, as JSON strings, in order. */
    public static final String EXPERIMENTAL_API = "experimentalApi";
    private static final String CALL         = "call";
    private static final String RECORDS      = "callRecords";
    private static final String CAMERA_ON    = "cameraOn";
    private static final String MULTI_DEVICE = "multiDevice";
    private static final String TRTC_CLOUD   = "trtcCloud";
    // Wire values: ordinals of TUICallDefine.Role and CallEndReason; stream 0 is TRTC's big stream.
    private static final int CALLER = 1;
    private static final int CALLED = 2;
    private static final int HANGUP = 1;
    private static final int REJECT = 2;
    private static final int LINE_BUSY = 5;
    private static final int CANCELED = 6;
    private static final int BIG_STREAM = 0;
    private static final Set<String> APIS = new HashSet<>(Arrays.asList("login", "call", "groupCall", "calls",
            "accept", "reject", "hangup", "ignore", "join", "inviteUser", "joinInGroupCall", "switchCallMediaType",
            "startRemoteView", "stopRemoteView", "openCamera", "closeCamera", "switchCamera", "openMicrophone",
            "closeMicrophone", "selectAudioPlaybackDevice", "setSelfInfo", "enableMultiDeviceAbility",
            "queryOfflineCall", "deleteRecordCalls", "queryRecentCalls", "setVideoRenderParams",
            "setVideoEncoderParams", "setBlurBackground", "setVirtualBackground", "callExperimentalAPI"));
    private static int sNextRoomId = 10000;

    /** One call: everyone invited (callees), who still rings (pending) and who is in it (joined). */
    private static final class Call {
        final String       callId  = UUID.randomUUID().toString();
        final List<String> callees = new ArrayList<>();
        final List<String> pending = new ArrayList<>();
        final List<String> joined  = new ArrayList<>();
        String     callerId;
        String     groupId;
        int        mediaType;
        JSONObject roomId;
        long       beginTime;
    }

    /** Call-pipeline APIs of the bridge, with the positional parameters TUICallEngineImpl sends. */
    public static boolean handleApi(Pipeline pipeline, String api, JSONArray params,
                                    NativeEngineState.Responder responder) {
        if (!APIS.contains(api)) {
            return false;
        }
        if (pipeline.userId == null && !"login".equals(api)) {
            fail(pipeline, responder, TUICommonDefine.Error.SDK_NOT_INITIALIZED, "call engine is not initialized", "");
            return true;
        }
        Call call = (Call) pipeline.extra.get(CALL);
        switch (api) {
            case "login":
                login(pipeline, params, responder);
                return true;
            case "call":
                start(pipeline, call, params.optJSONObject(2).optString("chatGroupId"),
                        strings(new JSONArray().put(params.optString(0))), params.optInt(1), params.optJSONObject(2), responder);
                return true;
            case "groupCall":
            case "calls":
                start(pipeline, call, params.optString(0), strings(params.optJSONArray(1)), params.optInt(2),
                        params.optJSONObject(3), responder);
                return true;
            case "accept":
                if (call == null || !call.pending.contains(pipeline.userId)) {
                    fail(pipeline, responder, TUICommonDefine.Error.FAILED, "no incoming call", "");
                } else {
                    enter(pipeline, call, responder);
                }
                return true;
            case "reject":
                decline(pipeline, call, "onUserReject", REJECT, responder);
                return true;
            case "ignore":
                decline(pipeline, call, "onUserLineBusy", LINE_BUSY, responder);
                return true;
            case "hangup":
                hangup(pipeline, call, responder);
                return true;
            case "join":
                join(pipeline, call, other -> other.callId.equals(params.optString(0)), responder);
                return true;
            case "joinInGroupCall":
                JSONObject roomId = params.optJSONObject(0);
                join(pipeline, call, other -> other.groupId.equals(params.optString(1)) && sameRoom(other.roomId, roomId),
                        responder);
                return true;
            case "inviteUser":
                if (call == null || !call.joined.contains(pipeline.userId)) {
                    fail(pipeline, responder, TUICommonDefine.Error.FAILED, "no call in progress", "");
                } else {
                    List<String> invited = invite(call, strings(params.optJSONArray(0)));
                    responder.respond(0, "", new JSONArray(invited).toString());
                }
                return true;
            case "switchCallMediaType":
                if (call == null || call.beginTime == 0 || !call.joined.contains(pipeline.userId)) {
                    fail(pipeline, responder, TUICommonDefine.Error.FAILED, "no call in progress", "");
                    return true;
                }
                int oldMediaType = call.mediaType;
                call.mediaType = params.optInt(0);
                responder.respond(0, "", "");
                for (Pipeline member : members(call, null)) {
                    emit(member, "onCallMediaTypeChanged", oldMediaType, call.mediaType);
                }
                return true;
            case "startRemoteView":
                startRemoteView(pipeline, call, params.optString(0), params.optLong(1), responder);
                return true;
            case "stopRemoteView":
                trtc(pipeline).stopRemoteView(params.optString(0), BIG_STREAM);
                break;
            case "openCamera":
                trtc(pipeline).startLocalPreview(params.optBoolean(0), view(params.optLong(1)));
                pipeline.extra.put(CAMERA_ON, true);
                announce(pipeline, call, "onUserVideoAvailable", true);
                break;
            case "closeCamera":
                trtc(pipeline).stopLocalPreview();
                pipeline.extra.put(CAMERA_ON, false);
                announce(pipeline, call, "onUserVideoAvailable", false);
                break;
            case "switchCamera":
                trtc(pipeline).getDeviceManager().switchCamera(params.optBoolean(0));
                break;
            // Both APIs only tell the other members whether audio is available, and never start or
            // stop audio capture on the TRTCCloud. TUICallEngine's openMicrophone and
            // closeMicrophone, by contrast, turn the local microphone on and off.
            case "openMicrophone":
            case "closeMicrophone":
                announce(pipeline, call, "onUserAudioAvailable", "openMicrophone".equals(api));
                break;
            case "selectAudioPlaybackDevice":
                trtc(pipeline).getDeviceManager().setAudioRoute(params.optInt(0) == 1
                        ? TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece
                        : TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone);
                break;
            case "setSelfInfo":
                NativeEngineState.User self = NativeEngineState.user(pipeline.userId);
                self.userName = params.optString(0);
                self.avatarUrl = params.optString(1);
                break;
            case "enableMultiDeviceAbility":
                pipeline.extra.put(MULTI_DEVICE, params.optBoolean(0));
                break;
            case "queryOfflineCall":
                Call offline = call != null ? null : findCall(other -> other.pending.contains(pipeline.userId));
                if (offline != null) {
                    receive(pipeline, offline);
                }
                break;
            case "queryRecentCalls":
                // Any filter in params is ignored, and only call ids come back: every recorded id,
                // newest first. TUICallEngine.queryRecentCalls, by contrast, applies its
                // RecentCallsFilter and returns full call records.
                List<String> recent = new ArrayList<>(records(pipeline));
                Collections.reverse(recent);
                responder.respond(0, "", new JSONArray(recent).toString());
                return true;
            case "deleteRecordCalls":
                List<String> deleted = strings(params.optJSONArray(0));
                deleted.retainAll(records(pipeline));
                records(pipeline).removeAll(deleted);
                responder.respond(0, "", new JSONArray(deleted).toString());
                return true;
            // The request is only recorded under EXPERIMENTAL_API and answered with success;
            // nothing in it is carried out. TUICallEngine.callExperimentalAPI, by contrast, acts
            // on the JSON it is given.
            case "callExperimentalAPI":
                @SuppressWarnings("unchecked")
                List<String> requests = (List<String>) pipeline.extra.computeIfAbsent(EXPERIMENTAL_API,
                        key -> new ArrayList<String>());
                requests.add(params.optString(0));
                break;
            default:
                // render and encoder params, blur and virtual background: nothing to keep without media
                break;
        }
        responder.respond(0, "", "");
        return true;
    }

    @Implementation
    protected static long nativeCreatePipeline(TUICallEngineJni jniCallEngine, long nativePipelineBridge) {
        Pipeline pipeline = NativeEngineState.pipeline(nativePipelineBridge);
        if (pipeline == null) {
            pipeline = NativeEngineState.newPipeline(NativeEngineState.PIPELINE_CALL);
        }
        pipeline.engine = jniCallEngine;
        return NativeEngineState.alias(pipeline);
    }

    @Implementation
    protected static void nativeDestroyPipeline(long nativeTUICallEngineJni) {
        Pipeline pipeline = NativeEngineState.pipeline(nativeTUICallEngineJni);
        if (pipeline != null) {
            NativeEngineState.destroy(pipeline);
        }
    }

    @Implementation
    protected static TRTCCloud nativeGetTRTCCloudInstance(long nativeTUICallEngineJni) {
        Pipeline pipeline = NativeEngineState.pipeline(nativeTUICallEngineJni);
        return pipeline == null ? null : trtc(pipeline);
    }

    @Implementation
    protected static long nativeGetJObjectAddress(Object object) {
        return NativeEngineState.addressOf(object);
    }

    private static void login(Pipeline pipeline, JSONArray params, NativeEngineState.Responder responder) {
        // Only userId and userSig are read, and the only check is that both are non-empty; the
        // signature is never verified. TUICallEngine.init, by contrast, logs in to the IM service
        // and fails when the signature is not valid.
        String userId = params.optString(1);
        if (userId.isEmpty() || params.optString(2).isEmpty()) {
            fail(pipeline, responder, TUICommonDefine.Error.INVALID_PARAMETER, "userId and userSig are required", "");
            return;
        }
        pipeline.userId = NativeEngineState.user(userId).userId;
        responder.respond(0, "", "");
    }

    /** Starts a call from the pipeline's user; a room id left empty by the caller is assigned here. */
    private static void start(Pipeline pipeline, Call current, String groupId, List<String> userIds, int mediaType,
                              JSONObject params, NativeEngineState.Responder responder) {
        if (current != null) {
            fail(pipeline, responder, TUICommonDefine.Error.CALL_IN_PROGRESS, "already in a call", "");
            return;
        }
        if (userIds.isEmpty()) {
            fail(pipeline, responder, TUICommonDefine.Error.INVALID_PARAMETER, "no user to call", "");
            return;
        }
        Call call = new Call();
        call.callerId = pipeline.userId;
        call.groupId = groupId;
        call.mediaType = mediaType;
        JSONObject roomId = params == null ? null : params.optJSONObject("roomId");
        boolean given = roomId != null && (roomId.optInt("intRoomId") != 0 || !roomId.optString("strRoomId").isEmpty());
        call.roomId = given ? roomId : new JSONObject(Map.of("intRoomId", sNextRoomId++, "strRoomId", ""));
        call.joined.add(pipeline.userId);
        attach(pipeline, call);
        responder.respond(0, "", "");
        invite(call, userIds);
    }

    /** Invites the users not yet asked, all added before any rings; the members see each one inviting. Returns those invited. */
    private static List<String> invite(Call call, List<String> userIds) {
        List<String> invited = new ArrayList<>();
        for (String userId : userIds) {
            if (!call.callees.contains(userId) && !call.joined.contains(userId)) {
                call.callees.add(userId);
                call.pending.add(userId);
                invited.add(userId);
            }
        }
        for (String userId : invited) {
            for (Pipeline member : members(call, null)) {
                emit(member, "onUserInviting", userId);
            }
            // Only the user's latest engine rings, unless an engine enabled the multi-device ability.
            List<Pipeline> devices = enginesOf(userId);
            for (Pipeline device : devices) {
                boolean reached = device == devices.get(devices.size() - 1) || Boolean.TRUE.equals(device.extra.get(MULTI_DEVICE));
                if (reached && device.extra.get(CALL) == null) {
                    receive(device, call);
                }
            }
        }
        return invited;
    }

    private static void receive(Pipeline pipeline, Call call) {
        attach(pipeline, call);
        emit(pipeline, "onCallReceived", call.callerId, new JSONArray(call.callees), call.groupId, call.mediaType, "",
                call.roomId, null, call.callId, CALLED, false);
    }

    /** The pipeline's user enters the call; the first to enter after the caller begins it. */
    private static void enter(Pipeline pipeline, Call call, NativeEngineState.Responder responder) {
        call.pending.remove(pipeline.userId);
        for (Pipeline device : attached(call)) {
            if (device.userId.equals(pipeline.userId)) {
                device.extra.remove(CALL);
            }
        }
        boolean begins = call.beginTime == 0;
        if (begins) {
            call.beginTime = System.currentTimeMillis();
        }
        List<Pipeline> others = members(call, null);
        call.joined.add(pipeline.userId);
        attach(pipeline, call);
        responder.respond(0, "", "");
        for (Pipeline other : others) {
            emit(other, "onUserJoin", pipeline.userId);
            if (begins) {
                emitBegin(other, call);
            }
        }
        emitBegin(pipeline, call);
    }

    private static void join(Pipeline pipeline, Call current, Predicate<Call> match,
                             NativeEngineState.Responder responder) {
        Call call = current != null ? null : findCall(match);
        if (current != null) {
            fail(pipeline, responder, TUICommonDefine.Error.CALL_IN_PROGRESS, "already in a call", "");
        } else if (call == null) {
            fail(pipeline, responder, TUICommonDefine.Error.INVALID_PARAMETER, "no such call", "");
        } else {
            enter(pipeline, call, responder);
        }
    }

    /** A ringing user turns the call down; the members hear it, and a call left with nobody ends. */
    private static void decline(Pipeline pipeline, Call call, String event, int reason,
                                NativeEngineState.Responder responder) {
        if (call == null || !call.pending.contains(pipeline.userId)) {
            fail(pipeline, responder, TUICommonDefine.Error.FAILED, "no incoming call", "");
            return;
        }
        call.pending.remove(pipeline.userId);
        for (Pipeline device : attached(call)) {
            if (device.userId.equals(pipeline.userId)) {
                device.extra.remove(CALL);
            }
        }
        responder.respond(0, "", "");
        for (Pipeline member : members(call, null)) {
            emit(member, event, pipeline.userId);
        }
        if (call.pending.isEmpty() && call.joined.size() < 2) {
            finish(call, reason, pipeline.userId);
        }
    }

    private static void hangup(Pipeline pipeline, Call call, NativeEngineState.Responder responder) {
        if (call == null) {
            fail(pipeline, responder, TUICommonDefine.Error.FAILED, "no call in progress", "");
            return;
        }
        if (call.pending.contains(pipeline.userId)) {
            decline(pipeline, call, "onUserReject", REJECT, responder);
            return;
        }
        call.joined.remove(pipeline.userId);
        responder.respond(0, "", "");
        if (call.joined.size() < 2) {
            finish(call, call.beginTime == 0 ? CANCELED : HANGUP, pipeline.userId);
            return;
        }
        pipeline.extra.remove(CALL);
        emitEnd(pipeline, call, HANGUP, pipeline.userId);
        for (Pipeline member : members(call, null)) {
            emit(member, "onUserLeave", pipeline.userId);
        }
    }

    /** Ends the call for every engine still in it or ringing. */
    private static void finish(Call call, int reason, String userId) {
        for (Pipeline pipeline : attached(call)) {
            pipeline.extra.remove(CALL);
            if (call.beginTime == 0 || call.pending.contains(pipeline.userId)) {
                emit(pipeline, "onCallNotConnected", userId, call.callId, call.roomId, null, call.mediaType,
                        role(pipeline, call), reason, call.groupId);
            } else {
                emitEnd(pipeline, call, reason, userId);
            }
        }
        call.pending.clear();
    }

    /** Playing starts once the user is in the call: onPlaying with the camera on, else onLoading. */
    private static void startRemoteView(Pipeline pipeline, Call call, String userId, long viewAddress,
                                        NativeEngineState.Responder responder) {
        Pipeline remote = null;
        if (call != null && call.joined.contains(userId) && !userId.equals(pipeline.userId)) {
            remote = members(call, pipeline).stream().filter(member -> member.userId.equals(userId)).findFirst().orElse(null);
        }
        if (remote == null) {
            fail(pipeline, responder, TUICommonDefine.Error.USER_NOT_EXIST, "user is not in the call", userId);
            return;
        }
        trtc(pipeline).startRemoteView(userId, BIG_STREAM, view(viewAddress));
        responder.respond(0, Boolean.TRUE.equals(remote.extra.get(CAMERA_ON)) ? "onPlaying" : "onLoading", userId);
    }

    /** Tells the other members of the call that the user's camera or microphone went on or off. */
    private static void announce(Pipeline pipeline, Call call, String event, boolean available) {
        if (call != null && call.joined.contains(pipeline.userId)) {
            for (Pipeline member : members(call, pipeline)) {
                emit(member, event, pipeline.userId, available);
            }
        }
    }

    private static void emitBegin(Pipeline pipeline, Call call) {
        emit(pipeline, "onCallBegin", call.roomId, null, call.mediaType, role(pipeline, call), call.callId, call.groupId);
    }

    private static void emitEnd(Pipeline pipeline, Call call, int reason, String userId) {
        long totalTime = (System.currentTimeMillis() - call.beginTime) / 1000;
        emit(pipeline, "onCallEnd", call.roomId, null, call.mediaType, role(pipeline, call), call.callId, totalTime,
                reason, userId, call.groupId);
    }

    private static void fail(Pipeline pipeline, NativeEngineState.Responder responder, TUICommonDefine.Error error,
                             String message, String data) {
        responder.respond(error.getValue(), message, data);
        emit(pipeline, "onError", error.getValue(), message);
    }

    private static void emit(Pipeline pipeline, String event, Object... args) {
        JSONArray params = new JSONArray();
        for (Object arg : args) {
            params.put(arg == null ? JSONObject.NULL : arg);
        }
        ShadowTUIPipelineBridge.emit(pipeline, event, params);
    }

    private static int role(Pipeline pipeline, Call call) {
        return pipeline.userId.equals(call.callerId) ? CALLER : CALLED;
    }

    private static void attach(Pipeline pipeline, Call call) {
        pipeline.extra.put(CALL, call);
        records(pipeline).add(call.callId);
    }

    /** The call engines in the call or ringing for it. */
    private static List<Pipeline> attached(Call call) {
        List<Pipeline> result = NativeEngineState.pipelines(NativeEngineState.PIPELINE_CALL);
        result.removeIf(pipeline -> pipeline.extra.get(CALL) != call);
        return result;
    }

    /** The call engines in the call, but the one given. */
    private static List<Pipeline> members(Call call, Pipeline except) {
        List<Pipeline> result = attached(call);
        result.removeIf(pipeline -> pipeline == except || !call.joined.contains(pipeline.userId));
        return result;
    }

    private static List<Pipeline> enginesOf(String userId) {
        List<Pipeline> result = NativeEngineState.pipelines(NativeEngineState.PIPELINE_CALL);
        result.removeIf(pipeline -> !userId.equals(pipeline.userId));
        return result;
    }

    private static Call findCall(Predicate<Call> match) {
        for (Pipeline pipeline : NativeEngineState.pipelines(NativeEngineState.PIPELINE_CALL)) {
            Call call = (Call) pipeline.extra.get(CALL);
            if (call != null && match.test(call)) {
                return call;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> records(Pipeline pipeline) {
        return (Set<String>) pipeline.extra.computeIfAbsent(RECORDS, key -> new LinkedHashSet<String>());
    }

    private static TRTCCloud trtc(Pipeline pipeline) {
        return (TRTCCloud) pipeline.extra.computeIfAbsent(TRTC_CLOUD,
                key -> TRTCCloudImpl.createInstance(ActivityThread.currentApplication()));
    }

    private static TXCloudVideoView view(long address) {
        return (TXCloudVideoView) NativeEngineState.objectAt(address);
    }

    private static boolean sameRoom(JSONObject first, JSONObject second) {
        return second != null && first.optInt("intRoomId") == second.optInt("intRoomId")
                && first.optString("strRoomId").equals(second.optString("strRoomId"));
    }

    /** The non-empty strings of a JSON array. */
    private static List<String> strings(JSONArray array) {
        List<String> result = new ArrayList<>();
        for (int index = 0; array != null && index < array.length(); index++) {
            if (!array.optString(index).isEmpty()) {
                result.add(array.optString(index));
            }
        }
        return result;
    }
}
