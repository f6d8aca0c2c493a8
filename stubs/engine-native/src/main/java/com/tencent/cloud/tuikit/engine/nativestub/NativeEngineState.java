/*
 * Stand-in for the native engine library (libtuikitengineroom and the services behind it): the
 * one in-memory state that every Robolectric shadow of a Jni class reads and changes. It holds the
 * logged-in user, the known users, the rooms with their members, and the pipelines (one per engine
 * instance) by handle. Each pipeline acts as the user that was logged in when it was created, so a
 * second engine in the same process can play another user: log in as bob, then create it.
 * Callbacks and events are delivered synchronously on the calling thread.
 */
package com.tencent.cloud.tuikit.engine.nativestub;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;

public final class NativeEngineState {
    public static final int PIPELINE_ROOM = 0;
    public static final int PIPELINE_CALL = 1;

    /** A user known to the service. */
    public static final class User {
        public final String userId;
        public String userName = "";
        public String avatarUrl = "";
        public final HashMap<String, byte[]> customInfo = new HashMap<>();

        User(String userId) {
            this.userId = userId;
        }
    }

    /** A user inside a room, with the room-scoped state. */
    public static final class Member {
        public final User user;
        public int role;
        public String nameCard = "";
        public boolean hasAudio;
        public boolean hasVideo;
        public boolean hasScreen;
        public boolean messageDisabled;
        public final HashMap<String, byte[]> customInfo = new HashMap<>();

        public Member(User user, int role) {
            this.user = user;
            this.role = role;
        }
    }

    /** A room; extra holds what later parts keep per room (seats, requests, ...). */
    public static final class Room {
        public final String roomId;
        public int roomType;
        public String name;
        public String ownerId;
        public boolean cameraDisabled;
        public boolean microphoneDisabled;
        public boolean screenShareDisabled;
        public boolean messageDisabled;
        public boolean seatEnabled;
        public int seatMode;
        public int maxSeatCount;
        public String password;
        public long createTime;
        public final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
        public final Map<String, String> metadata = new LinkedHashMap<>();
        public final Map<String, Object> extra = new HashMap<>();

        Room(String roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * One engine instance (room or call). bridge is its TUIPipelineBridge, engine its Jni object;
     * extra holds what later parts keep per engine (observers of managers, ...).
     */
    public static final class Pipeline {
        public final long handle;
        public final int type;
        public Object bridge;
        public Object engine;
        public String userId;
        public String roomId;
        public final Map<String, Object> extra = new HashMap<>();

        Pipeline(long handle, int type) {
            this.handle = handle;
            this.type = type;
        }
    }

    /** The answer to one pipeline-bridge API call: code 0 is success. */
    public interface Responder {
        void respond(int code, String message, String jsonData);
    }

    /** Handles one pipeline-bridge API; returns false when it does not know the API. */
    public interface ApiHandler {
        boolean handle(Pipeline pipeline, String api, JSONArray params, Responder responder);
    }

    private static final Map<String, User>   sUsers   = new HashMap<>();
    private static final Map<String, Room>   sRooms   = new LinkedHashMap<>();
    private static final Map<Long, Pipeline> sHandles = new HashMap<>();
    private static final Map<Long, Object>   sObjects = new HashMap<>();
    private static final Map<String, Object> sShared = new HashMap<>();
    private static long sNextHandle = 0x1000;
    private static User sSelf;

    private NativeEngineState() {
    }

    public static synchronized User self() {
        return sSelf;
    }

    /** Logs the process in as userId; pipelines created before any login now act as this user. */
    public static synchronized User login(String userId) {
        sSelf = user(userId);
        for (Pipeline pipeline : sHandles.values()) {
            if (pipeline.userId == null) {
                pipeline.userId = userId;
            }
        }
        return sSelf;
    }

    public static synchronized void logout() {
        sSelf = null;
    }

    /** The user with this id, registered on first use. */
    public static synchronized User user(String userId) {
        return sUsers.computeIfAbsent(userId, User::new);
    }

    public static synchronized Pipeline newPipeline(int type) {
        Pipeline pipeline = new Pipeline(sNextHandle++, type);
        pipeline.userId = sSelf == null ? null : sSelf.userId;
        sHandles.put(pipeline.handle, pipeline);
        return pipeline;
    }

    /** A further handle for the same pipeline (its Jni, its extension managers). */
    public static synchronized long alias(Pipeline pipeline) {
        long handle = sNextHandle++;
        sHandles.put(handle, pipeline);
        return handle;
    }

    /** The pipeline behind any of its handles, or null once destroyed. */
    public static synchronized Pipeline pipeline(long handle) {
        return sHandles.get(handle);
    }

    public static synchronized void dropHandle(long handle) {
        sHandles.remove(handle);
    }

    /** Drops every handle of the pipeline; a pipeline still in a room leaves it. */
    public static synchronized void destroy(Pipeline pipeline) {
        if (pipeline.roomId != null) {
            Room room = sRooms.get(pipeline.roomId);
            if (room != null && pipeline.userId != null) {
                room.members.remove(pipeline.userId);
            }
            pipeline.roomId = null;
        }
        sHandles.values().removeIf(value -> value == pipeline);
    }

    public static synchronized Room room(String roomId) {
        return roomId == null ? null : sRooms.get(roomId);
    }

    /** Registers a new room, or returns null when the id is taken. */
    public static synchronized Room createRoom(String roomId) {
        if (sRooms.containsKey(roomId)) {
            return null;
        }
        Room room = new Room(roomId);
        room.createTime = System.currentTimeMillis() / 1000;
        sRooms.put(roomId, room);
        return room;
    }

    public static synchronized void removeRoom(String roomId) {
        sRooms.remove(roomId);
    }

    /** The rooms, in creation order. */
    public static synchronized List<Room> rooms() {
        return new ArrayList<>(sRooms.values());
    }

    /** State kept outside any room or engine (battles, invitations, ...), by name; cleared by reset. */
    public static synchronized Map<String, Object> shared() {
        return sShared;
    }

    /** A fresh id with the given prefix, unique until reset. */
    public static synchronized String newId(String prefix) {
        return prefix + (sNextHandle++);
    }

    /** The distinct live pipelines of the given type, in creation order. */
    public static synchronized List<Pipeline> pipelines(int type) {
        List<Pipeline> result = new ArrayList<>();
        for (Pipeline pipeline : sHandles.values()) {
            if (pipeline.type == type && !result.contains(pipeline)) {
                result.add(pipeline);
            }
        }
        result.sort((first, second) -> Long.compare(first.handle, second.handle));
        return result;
    }

    /** The distinct pipelines of the given type that are inside the room. */
    public static synchronized List<Pipeline> pipelinesInRoom(String roomId, int type) {
        List<Pipeline> result = pipelines(type);
        result.removeIf(pipeline -> roomId == null || !roomId.equals(pipeline.roomId));
        return result;
    }

    /** Delivers an event to every other engine of the same type in the sender's room. */
    public static void toOthersInRoom(Pipeline from, String roomId, Consumer<Pipeline> event) {
        for (Pipeline pipeline : pipelinesInRoom(roomId, from.type)) {
            if (pipeline != from) {
                event.accept(pipeline);
            }
        }
    }

    /** A native address standing for a Java object, until freed. */
    public static synchronized long addressOf(Object object) {
        long address = sNextHandle++;
        sObjects.put(address, object);
        return address;
    }

    public static synchronized Object objectAt(long address) {
        return sObjects.get(address);
    }

    public static synchronized void free(long address) {
        sObjects.remove(address);
    }

    /**
     * Empties the state and forgets the engines' process-wide instances, so each test starts as a
     * fresh process would. Call it before each test.
     */
    public static synchronized void reset() {
        sUsers.clear();
        sRooms.clear();
        sHandles.clear();
        sObjects.clear();
        sShared.clear();
        sSelf = null;
        clearStatic("com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineImpl", "sInstance");
        clearStatic("com.tencent.cloud.tuikit.engine.impl.call.TUICallEngineImpl", "sInstance");
        clearStatic("com.tencent.trtc.TRTCCloud", "sInstance");
        clearStatic("com.tencent.cloud.tuikit.engine.common.ContextProvider", "sApplicationContext");
    }

    private static void clearStatic(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + className + "." + fieldName, e);
        }
    }
}
