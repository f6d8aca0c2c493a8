/*
 * Turns pipeline events, delivered as an event name plus a JSON array string, into typed calls on
 * registered TUIRoomObserver instances. The constructor fills mFunctionMap with event names mapped
 * to handler method names. onReceiveEventFromPipeline parses the array, finds the handler name for
 * the event and invokes that public method reflectively. Each handler reads its positional
 * parameters through ParamsParse and calls the matching observer method on a snapshot of the
 * observer list. destroy clears both the observers and the bindings, so later events reach no
 * handler.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import android.text.TextUtils;

import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeObserver;
import com.tencent.cloud.tuikit.engine.impl.utils.ParamsParse;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;
import com.tencent.liteav.base.util.LiteavLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TUIRoomObserverProxy extends TUIPipelineBridgeObserver {
    private static final String  TAG         = "TUIRoomObserverProxy";
    private              List<TUIRoomObserver>        mObserverList;
    /**
     * Maps an event name to the name of the public handler method, taking a single JSONArray, that
     * processes it.
     */
    private              HashMap<String, String> mFunctionMap;

    public TUIRoomObserverProxy() {
        mObserverList = new CopyOnWriteArrayList<>();
        mFunctionMap = new HashMap<>();

        registerEventHandler();
    }

    public void destroy() {
        mObserverList.clear();
        mFunctionMap.clear();
    }

    public void addObserver(TUIRoomObserver observer) {
        if (observer == null) {
            return;
        }
        if (!mObserverList.contains(observer)) {
            mObserverList.add(observer);
        }
    }

    public void removeObserver(TUIRoomObserver observer) {
        if (observer == null) {
            return;
        }
        if (mObserverList.contains(observer)) {
            mObserverList.remove(observer);
        }
    }

    private List<TUIRoomObserver> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    private void bindEventHandler(String eventName, String handlerName) {
        // Empty names are never bound, so such an event cannot match any handler.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(handlerName)) {
            return;
        }
        // A second binding for the same event replaces the first, so each event has at most one
        // handler.
        mFunctionMap.put(eventName, handlerName);
    }

    @Override
    public void onReceiveEventFromPipeline(String eventName, String jsonData) {
        // If the payload does not parse, the handler still runs, receiving an empty array.
        JSONArray jsonArray = ParamsParse.StringToJSONArray(jsonData);
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }

        // Handlers are looked up by name and called reflectively with the event's parameter array
        for (Map.Entry<String, String> entry : mFunctionMap.entrySet()) {
            // Keys are unique, so at most one entry matches and at most one handler runs per
            // event.
            if (!TextUtils.equals(entry.getKey(), eventName)) {
                continue;
            }
            String handlerName = entry.getValue();
            try {
                // getMethod finds only public methods, so a handler that is renamed, made
                // non-public or given another signature is never found, and that event is dropped
                // with a log line.
                Method method = TUIRoomObserverProxy.class.getMethod(handlerName, JSONArray.class);
                method.invoke(TUIRoomObserverProxy.this, jsonArray);
            } catch (Exception e) {
                // A failing handler or observer is logged; the event goes no further
                LiteavLog.e(TAG, "handle " + eventName + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    private void registerEventHandler() {
        bindEventHandler("onReceiveTextMessage", "onReceiveTextMessageHandler");
        bindEventHandler("onReceiveCustomMessage", "onReceiveCustomMessageHandler");
        bindEventHandler("onSeatListChanged", "onSeatListChangedHandler");
        // The generic "on" event is routed to the method on, which passes a key and raw JSON data
        // straight through.
        bindEventHandler("on", "on");
    }

    public void onReceiveTextMessageHandler(JSONArray jsonArray) {
        // The message is the object at index 0 of the array and is converted to a RoomTextMessage
        // before dispatch.
        JSONObject result = ParamsParse.getParamFromJSONArray(jsonArray, 0, JSONObject.class);
        TUIRoomDefine.RoomTextMessage textMessage = ParamsParse.getRoomTextMessageFromJSONObject(result);

        // Every observer receives the same converted message object.
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onReceiveTextMessage(textMessage);
        }
    }

    public void onReceiveCustomMessageHandler(JSONArray jsonArray) {
        JSONObject result = ParamsParse.getParamFromJSONArray(jsonArray, 0, JSONObject.class);
        // Same shape as the text-message handler: one object at index 0, converted to a
        // RoomCustomMessage.
        TUIRoomDefine.RoomCustomMessage customMessage = ParamsParse.getRoomCustomMessageFromJSONObject(result);

        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onReceiveCustomMessage(customMessage);
        }
    }

    public void onSeatListChangedHandler(JSONArray jsonArray) {
        // Parameters are positional: room id at 0, full seat list at 1, newly seated users at 2
        // and users who left at 3.
        String roomId = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);
        JSONArray jsonSeatList = ParamsParse.getParamFromJSONArray(jsonArray, 1, JSONArray.class);
        JSONArray jsonNewlySeatedUsers = ParamsParse.getParamFromJSONArray(jsonArray, 2, JSONArray.class);
        JSONArray jsonNewlyLeftUsers = ParamsParse.getParamFromJSONArray(jsonArray, 3, JSONArray.class);

        // Each JSON list is converted once, and the resulting lists are shared by all observers.
        List<TUIRoomDefine.SeatFullInfo> seatList = ParamsParse.getSeatListFromJSONArray(jsonSeatList);
        List<TUIRoomDefine.UserInfo> newlySeatedUsers = ParamsParse.getUserInfoListFromJSONArray(jsonNewlySeatedUsers);
        List<TUIRoomDefine.UserInfo> newlyLeftUsers = ParamsParse.getUserInfoListFromJSONArray(jsonNewlyLeftUsers);

        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onSeatListChanged(roomId, seatList, newlySeatedUsers, newlyLeftUsers);
        }
    }

    public void on(JSONArray jsonArray) {
        // Both the key and the data are read as strings; the data is not parsed further and
        // reaches observers as raw JSON text.
        String key = ParamsParse.getParamFromJSONArray(jsonArray, 0, String.class);
        String jsonData = ParamsParse.getParamFromJSONArray(jsonArray, 1, String.class);

        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.on(key, jsonData);
        }
    }
}
