/*
 * Stand-in for the native side of TUILiveBattleManagerImpl (a Robolectric shadow over
 * NativeEngineState): battles between hosts of live rooms. A battle keeps its inviter, its
 * invitees, who has yet to answer, and the score of each user in it. Requests and answers go to
 * the host engines; start, scores, joins, exits and the end go to every engine in the battling
 * rooms. The battle starts when the first invitee accepts (or at once when no answer is needed)
 * and ends when fewer than two users are left in it. addScore stands in for the scoring service.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import static com.tencent.cloud.tuikit.engine.extension.internal.ExtensionNatives.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUILiveBattleManagerImpl.class, isInAndroidSdk = false)
public class ShadowTUILiveBattleManagerImpl {
    private static final String OBSERVER = "liveBattleManager";
    private static final String BATTLES  = "battles";
    private static final String PREFIX   = "com.tencent.cloud.tuikit.engine.extension.internal.TUILiveBattleManagerImpl$";
    private static final String ACTION   = PREFIX + "ActionCallbackJni";
    private static final String REQUEST  = PREFIX + "BattleRequestCallbackJni";

    private static final class Battle {
        final String battleId = NativeEngineState.newId("battle-");
        int duration;
        boolean needResponse;
        String extensionInfo;
        String inviter;
        final List<String> invitees = new ArrayList<>();
        final Set<String> waiting = new LinkedHashSet<>();
        final Map<String, Integer> scores = new LinkedHashMap<>();
        long startTime;
        long endTime;
    }

    /** Stands in for the scoring service: adds points to the user's score and tells the battling rooms. */
    public static void addScore(String battleId, String userId, int points) {
        Battle battle = battles().get(battleId);
        battle.scores.merge(userId, points, Integer::sum);
        JSONArray users = new JSONArray();
        for (String user : battle.scores.keySet()) {
            users.put(user(battle, user));
        }
        toBattle(battle, manager -> call(manager, "onBattleScoreChanged", battleId, users.toString()));
    }

    @Implementation
    protected static void nativeSetObserver(long liveBattleManagerNative, Object observer) {
        ExtensionNatives.setObserver(liveBattleManagerNative, OBSERVER, observer);
    }

    /**
     * timeoutSecond is never read here, so an unanswered invitation stays in waiting until it is
     * cancelled, accepted or rejected, and no request-timeout event is ever sent; the engine
     * itself times out pending battle requests after that many seconds.
     */
    @Implementation
    protected static void nativeRequestBattle(long liveBattleManagerNative, int duration, boolean needResponse,
                                              String extensionInfo, String[] userIdList, int timeoutSecond,
                                              @ClassName(REQUEST) Object callback) {
        Pipeline pipeline = NativeEngineState.pipeline(liveBattleManagerNative);
        if (pipeline == null || ExtensionNatives.hostedRoom(pipeline.userId) == null) {
            call(callback, "onError", TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(),
                    "not hosting a room");
            return;
        }
        Battle battle = new Battle();
        battle.duration = duration;
        battle.needResponse = needResponse;
        battle.extensionInfo = ExtensionNatives.str(extensionInfo);
        battle.inviter = pipeline.userId;
        battle.scores.put(pipeline.userId, 0);
        JSONArray results = new JSONArray();
        for (String userId : userIdList) {
            boolean hosting = ExtensionNatives.hostedRoom(userId) != null;
            if (hosting) {
                battle.invitees.add(userId);
                battle.waiting.add(userId);
            }
            TUILiveBattleManager.BattleCode code = hosting ? TUILiveBattleManager.BattleCode.SUCCESS
                    : TUILiveBattleManager.BattleCode.ROOM_NOT_EXIST;
            results.put(ExtensionNatives.json("userId", userId, "errorCode", code.getValue()));
        }
        battles().put(battle.battleId, battle);
        call(callback, "onSuccess", ExtensionNatives.json("battleId", battle.battleId, "resultList", results).toString());
        if (!needResponse) {
            battle.waiting.forEach(userId -> battle.scores.put(userId, 0));
            battle.waiting.clear();
            start(battle);
            return;
        }
        for (String userId : battle.invitees) {
            toHost(userId, manager -> call(manager, "onBattleRequestReceived", info(battle),
                    user(battle, battle.inviter), user(battle, userId)));
        }
    }

    @Implementation
    protected static void nativeCancelBattleRequest(long liveBattleManagerNative, String battleId, String[] userIdList,
                                                    @ClassName(ACTION) Object callback) {
        Battle battle = battle(battleId, callback);
        if (battle == null) {
            return;
        }
        call(callback, "onSuccess");
        for (String userId : userIdList) {
            if (battle.waiting.remove(userId)) {
                toHost(userId, manager -> call(manager, "onBattleRequestCancelled", info(battle),
                        user(battle, battle.inviter), user(battle, userId)));
            }
        }
    }

    @Implementation
    protected static void nativeAcceptBattle(long liveBattleManagerNative, String battleId,
                                             @ClassName(ACTION) Object callback) {
        String me = answer(liveBattleManagerNative, battleId, callback);
        if (me == null) {
            return;
        }
        Battle battle = battles().get(battleId);
        battle.scores.put(me, 0);
        call(callback, "onSuccess");
        toHost(battle.inviter, manager -> call(manager, "onBattleRequestAccept", info(battle),
                user(battle, battle.inviter), user(battle, me)));
        if (battle.startTime == 0) {
            start(battle);
        } else {
            toBattle(battle, manager -> call(manager, "onUserJoinBattle", battleId, user(battle, me)));
        }
    }

    @Implementation
    protected static void nativeRejectBattle(long liveBattleManagerNative, String battleId,
                                             @ClassName(ACTION) Object callback) {
        String me = answer(liveBattleManagerNative, battleId, callback);
        if (me != null) {
            Battle battle = battles().get(battleId);
            call(callback, "onSuccess");
            toHost(battle.inviter, manager -> call(manager, "onBattleRequestReject", info(battle),
                    user(battle, battle.inviter), user(battle, me)));
        }
    }

    @Implementation
    protected static void nativeExitBattle(long liveBattleManagerNative, String battleId,
                                           @ClassName(ACTION) Object callback) {
        Battle battle = battle(battleId, callback);
        Pipeline pipeline = NativeEngineState.pipeline(liveBattleManagerNative);
        if (battle == null) {
            return;
        }
        if (pipeline == null || !battle.scores.containsKey(pipeline.userId)) {
            call(callback, "onError", TUICommonDefine.Error.FAILED.getValue(), "not in the battle");
            return;
        }
        String me = pipeline.userId;
        String exited = user(battle, me);
        call(callback, "onSuccess");
        toBattle(battle, manager -> call(manager, "onUserExitBattle", battleId, exited));
        if (battle.scores.size() > 2) {
            battle.scores.remove(me);
            return;
        }
        battle.endTime = ExtensionNatives.now();
        String ended = info(battle);
        toBattle(battle, manager -> call(manager, "onBattleEnded", ended,
                TUILiveBattleManager.BattleStoppedReason.OTHER_EXIT.getValue()));
        battles().remove(battleId);
    }

    /**
     * endTime is only recorded here: nothing in this stub ends the battle when duration runs out,
     * so a battle ends only through nativeExitBattle, whereas the engine ends a battle once its
     * duration is over.
     */
    private static void start(Battle battle) {
        battle.startTime = ExtensionNatives.now();
        battle.endTime = battle.startTime + battle.duration;
        String started = info(battle);
        toBattle(battle, manager -> call(manager, "onBattleStarted", started));
    }

    /** The battle, or null after telling the callback that there is none. */
    private static Battle battle(String battleId, Object callback) {
        Battle battle = battles().get(battleId);
        if (battle == null) {
            call(callback, "onError", TUICommonDefine.Error.FAILED.getValue(), "battle does not exist");
        }
        return battle;
    }

    /** The answering user, taken off the battle's waiting list; null after telling the callback. */
    private static String answer(long handle, String battleId, Object callback) {
        Battle battle = battle(battleId, callback);
        Pipeline pipeline = NativeEngineState.pipeline(handle);
        if (battle == null) {
            return null;
        }
        if (pipeline == null || !battle.waiting.remove(pipeline.userId)) {
            call(callback, "onError", TUICommonDefine.Error.REQUEST_ID_INVALID.getValue(), "no request to answer");
            return null;
        }
        return pipeline.userId;
    }

    private static void toHost(String userId, Consumer<Object> event) {
        Room room = ExtensionNatives.hostedRoom(userId);
        if (room != null) {
            ExtensionNatives.notify(ExtensionNatives.host(room.roomId), OBSERVER, event);
        }
    }

    private static void toBattle(Battle battle, Consumer<Object> event) {
        List<String> roomIds = new ArrayList<>();
        for (String userId : battle.scores.keySet()) {
            Room room = ExtensionNatives.hostedRoom(userId);
            if (room != null) {
                roomIds.add(room.roomId);
            }
        }
        ExtensionNatives.notify(ExtensionNatives.inRooms(roomIds), OBSERVER, event);
    }

    private static String user(Battle battle, String userId) {
        User user = NativeEngineState.user(userId);
        Room room = ExtensionNatives.hostedRoom(userId);
        return ExtensionNatives.json("userId", userId, "userName", user.userName, "avatarUrl", user.avatarUrl,
                "roomId", room == null ? "" : room.roomId, "score", battle.scores.getOrDefault(userId, 0)).toString();
    }

    private static String info(Battle battle) {
        JSONArray invitees = new JSONArray();
        for (String userId : battle.invitees) {
            invitees.put(user(battle, userId));
        }
        JSONObject info = ExtensionNatives.json("battleId", battle.battleId, "duration", battle.duration,
                "needResponse", battle.needResponse, "extensionInfo", battle.extensionInfo,
                "startTime", battle.startTime, "endTime", battle.endTime, "fromUser", user(battle, battle.inviter),
                "toUserList", invitees);
        return info.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Battle> battles() {
        return (Map<String, Battle>) NativeEngineState.shared().computeIfAbsent(BATTLES, key -> new HashMap<>());
    }
}
