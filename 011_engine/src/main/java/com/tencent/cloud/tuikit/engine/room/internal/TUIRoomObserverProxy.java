/*
 * Routes events from the pipeline bridge to handler methods found by name. bindEventHandler fills
 * a map from event name to method name, and onReceiveEventFromPipeline finds the incoming event
 * there and invokes the named method on this object by reflection, passing the event's data
 * string. The class also keeps a list of TUIRoomObserver instances, and destroy empties both the
 * list and the map.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import android.text.TextUtils;

import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeObserver;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIRoomObserverProxy extends TUIPipelineBridgeObserver {
    private static final String TAG = "TUIRoomObserverProxy";

    /**
     * A copy-on-write list can be iterated while observers are added or removed without a
     * ConcurrentModificationException.
     */
    private List<TUIRoomObserver>  mObserverList = new CopyOnWriteArrayList<>();
    private HashMap<String, String> mFunctionMap = new HashMap<>();

    public TUIRoomObserverProxy() {
        registerEventHandler();
    }

    public void destroy() {
        mObserverList.clear();
        mFunctionMap.clear();
    }

    /**
     * Null observers and observers already in the list are ignored, so each observer appears at
     * most once.
     */
    public void addObserver(TUIRoomObserver observer) {
        if (observer == null) {
            return;
        }
        if (mObserverList.contains(observer)) {
            return;
        }
        mObserverList.add(observer);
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

    /**
     * A null or empty key or method name is skipped, and binding the same key again replaces its
     * method name.
     */
    private void bindEventHandler(String key, String funcName) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(funcName)) {
            return;
        }

        mFunctionMap.put(key, funcName);
    }

    @Override
    public void onReceiveEventFromPipeline(String event, String data) {
        for (Map.Entry<String, String> entry : mFunctionMap.entrySet()) {
            if (TextUtils.equals(entry.getKey(), event)) {
                String handlerName = entry.getValue();
                // Any failure, such as no public method of that name or an exception thrown inside
                // the handler, is caught and dropped, and the loop moves on.
                try {
                    // Handlers are public methods of this class taking the event's JSON data
                    Method method = TUIRoomObserverProxy.class.getMethod(handlerName, String.class);
                    method.invoke(this, data);
                } catch (Exception ignore) {

                }
            }
        }
    }

    private void registerEventHandler() {

    }

    public void onRoomNameChangedHandler(String data) {

    }
}
