/*
 * Wraps a native pipeline object held as a numeric handle, forwarding API calls to it and relaying
 * its events to Java observers. The constructor creates the native side and hands it this
 * instance, which it later uses to call onReceiveEventFromPipeline; each event is passed to every
 * registered observer. callAPI sends an API name and JSON parameters to the native side and wraps
 * the caller's callback so the native integer result code becomes a TUICommonDefine.Error. After
 * destroy the handle is zero: isSyncAPI then returns false, and callAPI returns an empty string
 * and reports FAILED to the callback.
 */
package com.tencent.cloud.tuikit.engine.impl.pipelinebridge;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@JNINamespace("tuikit::engine")
public class TUIPipelineBridge {
    private static final String                       TAG       = "TUIPipelineBridge";
    /**
     * Handle to the native object that every native call receives; zero means destroyed, and the
     * check helpers test this value before any native call.
     */
    private       long                                mNativePipelineBridge;
    /**
     * Copy-on-write list, so adding or removing observers never disturbs a dispatch loop already
     * iterating over it.
     */
    private final List<TUIPipelineBridgeObserver>     mObserverList = new CopyOnWriteArrayList<>();

    public TUIPipelineBridge(TUIPipelineBridgeDefine.PipelineType pipelineType, boolean createdBySharedInstance) {
        // Passing this lets the native side call back into this instance; the pipeline type
        // crosses the boundary as its integer value.
        mNativePipelineBridge = nativeCreatePipelineBridge(TUIPipelineBridge.this, pipelineType.getValue(), createdBySharedInstance);
    }

    public void destroy() {
        // The zero check makes destroy idempotent, and zeroing the handle sends later calls down
        // the failure paths instead of using a released handle.
        if (mNativePipelineBridge != 0) {
            nativeDestroyPipelineBridge(mNativePipelineBridge);
            mNativePipelineBridge = 0;
        }
    }

    public void addObserver(TUIPipelineBridgeObserver observer) {
        if (observer == null) {
            return;
        }
        // Duplicates are ignored, so an observer added twice still receives each event once.
        if (!mObserverList.contains(observer)) {
            mObserverList.add(observer);
        }
    }

    public void removeObserver(TUIPipelineBridgeObserver observer) {
        if (observer == null) {
            return;
        }
        if (mObserverList.contains(observer)) {
            mObserverList.remove(observer);
        }
    }

    /**
     * False means either that the bridge is destroyed or that the native side reports the API as
     * not synchronous.
     */
    public boolean isSyncAPI(String apiName, String jsonParam) {
        if (!checkPipelineBridge()) {
            return false;
        }
        return nativeIsSyncAPI(mNativePipelineBridge, apiName, jsonParam);
    }

    public String callAPI(String apiName, String jsonParam, final TUIPipelineBridgeDefine.APICallRespondCallback callback) {
        // On a destroyed bridge the callback gets FAILED with "bridge is destroyed" synchronously,
        // before this method returns the empty string.
        if (!checkPipelineBridge(callback)) {
            return "";
        }
        // A new wrapper is created per call; the native side invokes its onCallback with the
        // result.
        return nativeCallAPI(mNativePipelineBridge, apiName, jsonParam, new APICallRespondCallback(callback));
    }

    public long getNativePipelineBridge() {
        return mNativePipelineBridge;
    }

    static class APICallRespondCallback {
        private final TUIPipelineBridgeDefine.APICallRespondCallback mCallback;

        public APICallRespondCallback(TUIPipelineBridgeDefine.APICallRespondCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("APICallRespondCallback")
        public void onCallback(int code, String message, String jsonData) {
            if (mCallback != null) {
                mCallback.onCallback(TUICommonDefine.Error.fromInt(code), message, jsonData);
            }
        }
    }

    @CalledByNative()
    void onReceiveEventFromPipeline(String eventName, String jsonData) {
        // Iterates a snapshot, so observers added or removed during dispatch do not affect this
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
                callback.onCallback(TUICommonDefine.Error.FAILED, "bridge is destroyed", "");
            }
            return false;
        }
        return true;
    }

    private List<TUIPipelineBridgeObserver> copyOnReadObservers() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    private static native long nativeCreatePipelineBridge(TUIPipelineBridge pipelineBridge, int pipelineType, boolean createdBySharedInstance);
    private static native void nativeDestroyPipelineBridge(long nativePipelineBridge);
    private static native boolean nativeIsSyncAPI(long nativePipelineBridge, String apiName, String jsonParam);
    private static native String nativeCallAPI(long nativePipelineBridge, String apiName, String jsonParam, APICallRespondCallback callback);
}
