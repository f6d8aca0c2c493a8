/*
 * Converts song data between Java objects and org.json values. Outgoing SongInfo lists and id
 * lists become JSONArrays, and an incoming page object becomes a SongListResult. Null text going
 * out and missing text keys coming in both end up as empty strings, so these fields need no null
 * checks.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.extension.TUISongListManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of songs on the pipeline bridge: a song is an object keyed by the SongInfo field names,
 * its requester an object with userId, userName and avatarUrl; a page of songs is
 * {"pageToken": ..., "songList": [...]}.
 */
public class SongListParamsParse {

    /**
     * Null entries are skipped and null text fields are written as empty strings, so every emitted
     * song has all five keys. If a put throws, that song is dropped and the loop goes on with the
     * rest. The list itself must not be null, because the for-each loop dereferences it.
     */
    public static JSONArray songListToJsonArray(List<TUISongListManager.SongInfo> songInfoList) {
        JSONArray jsonArray = new JSONArray();
        for (TUISongListManager.SongInfo songInfo : songInfoList) {
            if (songInfo == null) {
                continue;
            }
            JSONObject song = new JSONObject();
            try {
                song.put("songId", nonNull(songInfo.songId));
                song.put("songName", nonNull(songInfo.songName));
                song.put("artistName", nonNull(songInfo.artistName));
                song.put("duration", songInfo.duration);
                song.put("coverUrl", nonNull(songInfo.coverUrl));
            } catch (JSONException e) {
                continue;
            }
            jsonArray.put(song);
        }
        return jsonArray;
    }

    /**
     * Null ids are dropped, so the array can be shorter than the input: ["a", null, "b"] becomes
     * ["a","b"].
     */
    public static JSONArray stringListToJsonArray(List<String> stringList) {
        JSONArray jsonArray = new JSONArray();
        for (String value : stringList) {
            if (value != null) {
                jsonArray.put(value);
            }
        }
        return jsonArray;
    }

    /**
     * Throws JSONException when the page lacks its song list.
     */
    public static TUISongListManager.SongListResult jsonToSongListResult(JSONObject jsonObject) throws JSONException {
        // pageToken reads as an empty string when absent. songList, however, is required, and each
        // of its entries must be an object; a problem with either throws before any result is
        // returned.
        TUISongListManager.SongListResult result = new TUISongListManager.SongListResult();
        result.pageToken = jsonObject.optString("pageToken");
        result.songList = new ArrayList<>();
        JSONArray songs = jsonObject.getJSONArray("songList");
        for (int index = 0; index < songs.length(); index++) {
            JSONObject song = songs.getJSONObject(index);
            // A requester object is always created, so a song without a requester key still gets a
            // non-null UserInfo with default fields.
            TUIRoomDefine.UserInfo requester = new TUIRoomDefine.UserInfo();
            JSONObject requesterJson = song.optJSONObject("requester");
            if (requesterJson != null) {
                requester.userId = requesterJson.optString("userId");
                requester.userName = requesterJson.optString("userName");
                requester.avatarUrl = requesterJson.optString("avatarUrl");
            }
            // Missing song fields take the opt* defaults: empty strings for text and 0 for
            // duration.
            result.songList.add(TUISongListManagerJni.createSongInfo(song.optString("songId"),
                    song.optString("songName"), song.optString("artistName"), song.optInt("duration"),
                    song.optString("coverUrl"), requester));
        }
        return result;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
