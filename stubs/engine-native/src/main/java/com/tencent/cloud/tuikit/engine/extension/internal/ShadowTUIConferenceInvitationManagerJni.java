/*
 * Stand-in for the native side of TUIConferenceInvitationManagerJni (a Robolectric shadow over
 * NativeEngineState): the open invitations of each conference (a room), as invitee -> inviter.
 * Invitations and cancellations go to the invitee's engines, answers to the inviter's; the list
 * pages by index.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager.InvitationCode;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUIConferenceInvitationManagerJni.class, isInAndroidSdk = false)
public class ShadowTUIConferenceInvitationManagerJni {
    private static final String OBSERVER    = "conferenceInvitationManager";
    private static final String INVITATIONS = "invitations";

    @Implementation
    protected static void nativeSetObserver(long nativeObject, Object observer) {
        ExtensionNatives.setObserver(nativeObject, OBSERVER, observer);
    }

    @Implementation
    protected static void nativeInviteUsers(long nativeObject, String conferenceId, String[] userIdList, int timeout,
                                            String extension,
                                            TUIConferenceInvitationManagerJni.InviteUsersCallback callback) {
        Room room = NativeEngineState.room(conferenceId);
        if (room == null) {
            callback.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.getValue(), "conference does not exist");
            return;
        }
        String inviter = NativeEngineState.pipeline(nativeObject).userId;
        Map<String, String> invitations = invitations(conferenceId);
        Map<String, Integer> result = new LinkedHashMap<>();
        List<String> invited = new ArrayList<>();
        for (String userId : userIdList) {
            InvitationCode code = invitations.containsKey(userId) ? InvitationCode.ALREADY_IN_INVITATION_LIST
                    : room.members.containsKey(userId) ? InvitationCode.ALREADY_IN_CONFERENCE : InvitationCode.SUCCESS;
            if (code == InvitationCode.SUCCESS) {
                invitations.put(userId, inviter);
                invited.add(userId);
            }
            result.put(userId, code.getValue());
        }
        callback.onSuccess(new JSONObject(result).toString());
        String roomInfo = ExtensionNatives.roomJson(room).toString();
        for (String userId : invited) {
            String invitation = invitation(inviter, userId);
            toUser(userId, manager -> manager.onReceiveInvitation(roomInfo, invitation, extension));
        }
    }

    @Implementation
    protected static void nativeCancelInvitation(long nativeObject, String conferenceId, String[] userIdList,
                                                 TUIConferenceInvitationManagerJni.ActionCallback callback) {
        Room room = NativeEngineState.room(conferenceId);
        Map<String, String> invitations = invitations(conferenceId);
        callback.onSuccess();
        for (String userId : userIdList) {
            String inviter = invitations.remove(userId);
            if (inviter != null && room != null) {
                String roomInfo = ExtensionNatives.roomJson(room).toString();
                toUser(userId, manager -> manager.onInvitationCancelled(roomInfo, invitation(inviter, userId)));
            }
        }
    }

    @Implementation
    protected static void nativeAccept(long nativeObject, String conferenceId,
                                       TUIConferenceInvitationManagerJni.ActionCallback callback) {
        answer(nativeObject, conferenceId, callback,
                (roomInfo, invitation) -> manager -> manager.onInvitationAccepted(roomInfo, invitation));
    }

    @Implementation
    protected static void nativeReject(long nativeObject, String conferenceId, int reason,
                                       TUIConferenceInvitationManagerJni.ActionCallback callback) {
        answer(nativeObject, conferenceId, callback,
                (roomInfo, invitation) -> manager -> manager.onInvitationRejected(roomInfo, invitation, reason));
    }

    @Implementation
    protected static void nativeGetInvitationList(long nativeObject, String conferenceId, String cursor, int count,
            TUIConferenceInvitationManagerJni.GetInvitationListCallback callback) {
        List<Map.Entry<String, String>> invitations = new ArrayList<>(invitations(conferenceId).entrySet());
        String[] next = new String[1];
        JSONArray page = new JSONArray();
        for (Map.Entry<String, String> entry : ExtensionNatives.page(invitations, cursor, count, next)) {
            page.put(ExtensionNatives.json("inviter", ExtensionNatives.userJson(entry.getValue()),
                    "invitee", ExtensionNatives.userJson(entry.getKey())));
        }
        callback.onSuccess(ExtensionNatives.json("cursor", next[0], "invitationList", page).toString());
    }

    private interface Answer {
        Consumer<TUIConferenceInvitationManagerJni> event(String roomInfo, String invitation);
    }

    /** Takes away the invitation of this engine's user and tells the inviter how it was answered. */
    private static void answer(long nativeObject, String conferenceId,
                               TUIConferenceInvitationManagerJni.ActionCallback callback, Answer answer) {
        Pipeline pipeline = NativeEngineState.pipeline(nativeObject);
        Room room = NativeEngineState.room(conferenceId);
        String inviter = room == null ? null : invitations(conferenceId).remove(pipeline.userId);
        if (inviter == null) {
            callback.onError(TUICommonDefine.Error.REQUEST_ID_INVALID.getValue(), "no invitation to answer");
            return;
        }
        callback.onSuccess();
        toUser(inviter, answer.event(ExtensionNatives.roomJson(room).toString(), invitation(inviter, pipeline.userId)));
    }

    private static String invitation(String inviter, String invitee) {
        return ExtensionNatives.json("inviter", ExtensionNatives.userJson(inviter),
                "invitee", ExtensionNatives.userJson(invitee)).toString();
    }

    private static void toUser(String userId, Consumer<TUIConferenceInvitationManagerJni> event) {
        ExtensionNatives.notify(ExtensionNatives.ofUsers(Collections.singleton(userId)), OBSERVER,
                manager -> event.accept((TUIConferenceInvitationManagerJni) manager));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> invitations(String conferenceId) {
        Map<String, Map<String, String>> all = (Map<String, Map<String, String>>) NativeEngineState.shared()
                .computeIfAbsent(INVITATIONS, key -> new HashMap<>());
        return all.computeIfAbsent(conferenceId, key -> new LinkedHashMap<>());
    }
}
