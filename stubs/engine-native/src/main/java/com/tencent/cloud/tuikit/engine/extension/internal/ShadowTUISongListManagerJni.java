/*
 * Stand-in for the native side of TUISongListManagerJni (a Robolectric shadow over
 * NativeEngineState). The song list goes through the room bridge to handleApi: each room keeps a
 * waiting list (its head is played next) and a played list (latest first); songs are kept in the
 * bridge's JSON form with the adding user as requester. Changes go to the engines in the room.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUISongListManager;
import com.tencent.cloud.tuikit.engine.extension.TUISongListManager.SongListChangeReason;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TUISongListManagerJni.class, isInAndroidSdk = false)
public class ShadowTUISongListManagerJni {
    private static final String OBSERVER = "songListManager";
    private static final String SONGS    = "songs";
    private static final List<String> APIS = Arrays.asList("getWaitingList", "getPlayedList", "addSong",
            "removeSong", "setNextSong", "playNextSong");

    private static final class Songs {
        final List<JSONObject> waiting = new ArrayList<>();
        final List<JSONObject> played = new ArrayList<>();
    }

    @Implementation
    protected static void nativeSetObserver(long nativeTUISongListManager, Object observer) {
        ExtensionNatives.setObserver(nativeTUISongListManager, OBSERVER, observer);
    }

    /** Room-pipeline APIs of the bridge that belong to this manager. */
    public static boolean handleApi(Pipeline pipeline, String api, JSONArray params,
                                    NativeEngineState.Responder responder) {
        if (!APIS.contains(api)) {
            return false;
        }
        Room room = NativeEngineState.room(pipeline.roomId);
        if (room == null) {
            responder.respond(TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.getValue(), "not in a room", "");
            return true;
        }
        Songs songs = (Songs) room.extra.computeIfAbsent(SONGS, key -> new Songs());
        switch (api) {
            case "getWaitingList":
            case "getPlayedList":
                String[] next = new String[1];
                List<JSONObject> page = ExtensionNatives.page("getWaitingList".equals(api) ? songs.waiting : songs.played,
                        params.optString(0), params.optInt(1), next);
                responder.respond(0, "", new JSONArray().put(ExtensionNatives.json("pageToken", next[0],
                        "songList", new JSONArray(page))).toString());
                return true;
            case "addSong":
                JSONArray added = params.optJSONArray(0);
                for (int index = 0; added != null && index < added.length(); index++) {
                    JSONObject song = added.optJSONObject(index);
                    songs.waiting.add(ExtensionNatives.json("songId", song.optString("songId"),
                            "songName", song.optString("songName"), "artistName", song.optString("artistName"),
                            "duration", song.optInt("duration"), "coverUrl", song.optString("coverUrl"),
                            "requester", ExtensionNatives.userJson(pipeline.userId)));
                }
                responder.respond(0, "", "");
                waitingChanged(room, songs, SongListChangeReason.ADD);
                return true;
            case "removeSong":
                List<String> removed = new ArrayList<>();
                JSONArray ids = params.optJSONArray(0);
                for (int index = 0; ids != null && index < ids.length(); index++) {
                    removed.add(ids.optString(index));
                }
                songs.waiting.removeIf(song -> removed.contains(song.optString("songId")));
                responder.respond(0, "", "");
                waitingChanged(room, songs, SongListChangeReason.REMOVE);
                return true;
            case "setNextSong":
                JSONObject song = find(songs.waiting, params.optString(0));
                if (song == null) {
                    responder.respond(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), "song is not waiting", "");
                    return true;
                }
                songs.waiting.remove(song);
                songs.waiting.add(0, song);
                responder.respond(0, "", "");
                waitingChanged(room, songs, SongListChangeReason.ORDER_CHANGED);
                return true;
            default:
                if (songs.waiting.isEmpty()) {
                    responder.respond(TUICommonDefine.Error.FAILED.getValue(), "no song is waiting", "");
                    return true;
                }
                songs.played.add(0, songs.waiting.remove(0));
                responder.respond(0, "", "");
                waitingChanged(room, songs, SongListChangeReason.REMOVE);
                List<TUISongListManager.SongInfo> played = songInfos(songs.played);
                ExtensionNatives.notify(NativeEngineState.pipelinesInRoom(room.roomId, NativeEngineState.PIPELINE_ROOM),
                        OBSERVER, manager -> ((TUISongListManagerJni) manager).onPlayedListChanged(played));
                return true;
        }
    }

    private static JSONObject find(List<JSONObject> songs, String songId) {
        for (JSONObject song : songs) {
            if (song.optString("songId").equals(songId)) {
                return song;
            }
        }
        return null;
    }

    private static void waitingChanged(Room room, Songs songs, SongListChangeReason reason) {
        List<TUISongListManager.SongInfo> waiting = songInfos(songs.waiting);
        ExtensionNatives.notify(NativeEngineState.pipelinesInRoom(room.roomId, NativeEngineState.PIPELINE_ROOM),
                OBSERVER, manager -> ((TUISongListManagerJni) manager).onWaitingListChanged(reason.getValue(), waiting));
    }

    /** Builds the Java list through the Jni's factories, as native code does. */
    private static List<TUISongListManager.SongInfo> songInfos(List<JSONObject> songs) {
        List<TUISongListManager.SongInfo> list = TUISongListManagerJni.createArrayList();
        for (JSONObject song : songs) {
            JSONObject requester = song.optJSONObject("requester");
            TUISongListManagerJni.addToList(list, TUISongListManagerJni.createSongInfo(song.optString("songId"),
                    song.optString("songName"), song.optString("artistName"), song.optInt("duration"),
                    song.optString("coverUrl"), TUISongListManagerJni.createUserInfo(requester.optString("userId"),
                            requester.optString("userName"), requester.optString("avatarUrl"))));
        }
        return list;
    }
}
