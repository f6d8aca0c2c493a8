/*
 * Part of the stand-in for the native extension managers (see NativeEngineState): what their
 * shadows share. Calls a manager's @CalledByNative methods as JNI does (whatever their
 * visibility), finds the engines an event goes to, and writes rooms and users in the JSON keys the
 * managers read (TUIConstantDefine).
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Pipeline;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.Room;
import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState.User;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

final class ExtensionNatives {
    private ExtensionNatives() {
    }

    /** Calls the named method of target with args, as native code does. */
    static void call(Object target, String name, Object... args) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, args);
                        return;
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException
                                ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " in " + target.getClass());
    }

    /** Keeps the manager object an engine registered through nativeSetObserver. */
    static void setObserver(long handle, String key, Object observer) {
        Pipeline pipeline = NativeEngineState.pipeline(handle);
        if (pipeline != null) {
            pipeline.extra.put(key, observer);
        }
    }

    /** Hands the event to the manager object (under key) of each of the engines that has one. */
    static void notify(Collection<Pipeline> pipelines, String key, Consumer<Object> event) {
        for (Pipeline pipeline : pipelines) {
            Object observer = pipeline.extra.get(key);
            if (observer != null) {
                event.accept(observer);
            }
        }
    }

    /** The room engines inside any of the rooms. */
    static List<Pipeline> inRooms(Collection<String> roomIds) {
        List<Pipeline> result = new ArrayList<>();
        for (String roomId : roomIds) {
            result.addAll(NativeEngineState.pipelinesInRoom(roomId, NativeEngineState.PIPELINE_ROOM));
        }
        return result;
    }

    /** The room engines acting as any of the users. */
    static List<Pipeline> ofUsers(Collection<String> userIds) {
        List<Pipeline> result = NativeEngineState.pipelines(NativeEngineState.PIPELINE_ROOM);
        result.removeIf(pipeline -> !userIds.contains(pipeline.userId));
        return result;
    }

    /** The engine of the room's owner while it is inside the room, as a list of none or one. */
    static List<Pipeline> host(String roomId) {
        Room room = NativeEngineState.room(roomId);
        List<Pipeline> result = NativeEngineState.pipelinesInRoom(roomId, NativeEngineState.PIPELINE_ROOM);
        result.removeIf(pipeline -> room == null || !pipeline.userId.equals(room.ownerId));
        return result;
    }

    /** The room the user owns and is inside, or null. */
    static Room hostedRoom(String userId) {
        for (Pipeline pipeline : NativeEngineState.pipelines(NativeEngineState.PIPELINE_ROOM)) {
            Room room = NativeEngineState.room(pipeline.roomId);
            if (room != null && userId.equals(pipeline.userId) && userId.equals(room.ownerId)) {
                return room;
            }
        }
        return null;
    }

    /** The items after cursor (an index, "" for the start); next[0] gets the next cursor, "" at the end. */
    static <T> List<T> page(List<T> items, String cursor, int count, String[] next) {
        int from = cursor == null || cursor.isEmpty() ? 0 : Math.min(Integer.parseInt(cursor), items.size());
        int to = Math.min(items.size(), from + Math.max(count, 0));
        next[0] = to < items.size() ? String.valueOf(to) : "";
        return new ArrayList<>(items.subList(from, to));
    }

    /** A JSON object from key, value, key, value, ... */
    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int index = 0; index < keysAndValues.length; index += 2) {
                object.put((String) keysAndValues[index], keysAndValues[index + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** A user as TUIDefineConvert reads it. */
    static JSONObject userJson(String userId) {
        User user = NativeEngineState.user(userId);
        return json("userId", userId, "userName", user.userName, "nameCard", "", "avatarUrl", user.avatarUrl,
                "userRole", TUIRoomDefine.Role.GENERAL_USER.getValue(), "hasAudioStream", false,
                "hasVideoStream", false, "hasScreenStream", false, "isMessageDisabled", false, "level", 0);
    }

    /** A room as TUIDefineConvert reads it (times in seconds). */
    static JSONObject roomJson(Room room) {
        User owner = NativeEngineState.user(room.ownerId);
        return json("roomId", room.roomId, "ownerId", room.ownerId, "ownerName", owner.userName,
                "ownerAvatarUrl", owner.avatarUrl, "roomType", room.roomType, "roomName", room.name,
                "cameraDisable", room.cameraDisabled, "microphoneDisable", room.microphoneDisabled,
                "screenShareDisable", room.screenShareDisabled, "messageDisable", room.messageDisabled,
                "isSeatEnabled", room.seatEnabled, "seatMode", room.seatMode, "maxSeatCount", room.maxSeatCount,
                "password", room.password == null ? "" : room.password, "createTime", room.createTime,
                "roomMemberCount", room.members.size());
    }

    static String str(String value) {
        return value == null ? "" : value;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
