/*
 * Java side of a native pipeline bridge. The constructor creates the native object and keeps its
 * handle. callAPI forwards a named request with JSON parameters, and native code reports the
 * outcome through a per-call wrapper. Native code also calls onReceiveEventFromPipeline, which
 * passes each event to every registered observer. After destroy the handle is zero, and callAPI
 * fails through the callback instead of reaching native code.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@JNINamespace("tuikit::engine")
public class TUIPipelineBridge {
    private static final String TAG = "TUIPipelineBridge";

    /**
     * Handle to the native bridge; zero means creation returned no object or destroy has run.
     */
    private long                                   mNativePipelineBridge;
    /**
     * A copy-on-write list lets observers be added or removed while an event is being delivered
     * without disturbing that loop.
     */
    private List<TUIPipelineBridgeObserver>        mObserverList = new CopyOnWriteArrayList<>();

    /**
     * Gives native code fixed methods to call, and converts the result for the caller's callback;
     * a null callback is accepted and then ignored.
     */
    static class APICallRespondCallback {
        private final TUIPipelineBridgeDefine.APICallRespondCallback mCallback;
        
        public APICallRespondCallback(TUIPipelineBridgeDefine.APICallRespondCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("APICallRespondCallback")
        void onSuccess(String jsonData) {
            if (mCallback != null) {
                mCallback.onSuccess(jsonData);
            }
        }
        
        @CalledByNative("APICallRespondCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                // The native error code arrives as an int and is mapped to the Error enum here.
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    public TUIPipelineBridge(TUIPipelineBridgeDefine.PipelineType pipelineType, boolean createdBySharedInstance) {
        // Passing this lets native code call back into onReceiveEventFromPipeline; the pipeline
        // type is sent as its integer, for example 1 for Call.
        mNativePipelineBridge = nativeCreatePipelineBridge(this, pipelineType.getValue(), createdBySharedInstance);
    }

    public void destroy() {
        // Zeroing the handle after release makes repeated destroy calls do nothing.
        if (mNativePipelineBridge != 0) {
            nativeDestroyPipelineBridge(mNativePipelineBridge);
            mNativePipelineBridge = 0;
        }
    }

    public void addObserver(TUIPipelineBridgeObserver observer) {
        // Null and duplicate observers are skipped, so an observer added twice still gets each
        // event once.
        if (observer == null || mObserverList.contains(observer)) {
            return;
        }
        mObserverList.add(observer);
    }

    public void removeObserver(TUIPipelineBridgeObserver observer) {
        if (observer == null || !mObserverList.contains(observer)) {
            return;
        }
        mObserverList.remove(observer);
    }

    public void callAPI(String apiName, String jsonParam, TUIPipelineBridgeDefine.APICallRespondCallback callback) {
        // On a destroyed bridge the callback gets FAILED with "bridge is destroyed" and nothing is
        // sent to native code.
        if (!checkPipelineBridge(callback)) {
            return;
        }
        // A new wrapper is made for each call, so every response reaches the callback given with
        // it.
        nativeCallAPI(mNativePipelineBridge, apiName, jsonParam, new APICallRespondCallback(callback));
    }

    public long getNativePipelineBridge() {
        return mNativePipelineBridge;
    }

    //////////////////////////// Pipeline events ///////////////////
    @CalledByNative
    void onReceiveEventFromPipeline(String eventName, String jsonData) {
        // Loops over a snapshot, so observers changed during delivery take effect from the next
        // event.
        for (TUIPipelineBridgeObserver observer : copyOnReadObservers()) {
            observer.onReceiveEventFromPipeline(eventName, jsonData);
        }
    }

    private boolean checkPipelineBridge() {
        if (mNativePipelineBridge == 0) {
            return false;
        }
        return true;
    }

    private boolean checkPipelineBridge(TUIPipelineBridgeDefine.APICallRespondCallback callback) {
        if (mNativePipelineBridge == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "bridge is destroyed");
            }
            return false;
        }
        return true;
    }
    
    private List<TUIPipelineBridgeObserver> copyOnReadObservers() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }
    /////////////////////////// Native declaration ////////////////

    private static native long nativeCreatePipelineBridge(TUIPipelineBridge self, int pipelineType, boolean createdBySharedInstance);

    private static native void nativeDestroyPipelineBridge(long nativePipelineBridge);

    private static native void nativeCallAPI(long nativePipelineBridge, String apiName, String jsonParam, APICallRespondCallback callback);
}
