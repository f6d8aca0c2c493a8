/*
 * Wraps a native call pipeline. The static block loads the native libraries once per class. The
 * constructor builds a Call-type pipeline bridge and passes its native handle, together with this
 * object, to create the native pipeline. The returned handle is kept for later native calls.
 * destroy releases the pipeline first and then the bridge.
 */
package com.tencent.cloud.tuikit.engine.impl.call;

import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridge;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeDefine;
import com.tencent.cloud.tuikit.engine.impl.utils.SoLoader;
import com.tencent.liteav.base.annotations.JNINamespace;
import com.tencent.trtc.TRTCCloud;

@JNINamespace("tuikit::engine")
public class TUICallEngineJni {
    private final TUIPipelineBridge mPipelineBridge;
    /**
     * Native pipeline handle; zero means it was never created or has already been destroyed.
     */
    private long                    mNativeTUICallEngineJni = 0;

    static {
        // The libraries must be loaded before any native method below can be called.
        SoLoader.loadAllLibraries();
    }

    public TUICallEngineJni() {
        mPipelineBridge = new TUIPipelineBridge(TUIPipelineBridgeDefine.PipelineType.Call, true);
        mNativeTUICallEngineJni = nativeCreatePipeline(this, mPipelineBridge.getNativePipelineBridge());
    }

    public void destroy() {
        // Because the handle is reset to zero afterwards, calling destroy again skips the native
        // release.
        if (mNativeTUICallEngineJni != 0) {
            nativeDestroyPipeline(mNativeTUICallEngineJni);
            mNativeTUICallEngineJni = 0;
        }
        // The bridge is destroyed after the pipeline that was created from its native handle.
        mPipelineBridge.destroy();
    }

    public TUIPipelineBridge getPipelineBridge() {
        return mPipelineBridge;
    }

    public TRTCCloud getTRTCCloudInstance() {
        // After destroy, this passes a zero handle to native code.
        return nativeGetTRTCCloudInstance(mNativeTUICallEngineJni);
    }

    public static long getJObjectAddress(Object obj) {
        return nativeGetJObjectAddress(obj);
    }

    private static native TRTCCloud nativeGetTRTCCloudInstance(long nativeTUICallEngineJni);
    
    private static native long nativeCreatePipeline(TUICallEngineJni jniCallEngine, long nativePipelineBridge);

    private static native void nativeDestroyPipeline(long nativeTUICallEngineJni);

    private static native long nativeGetJObjectAddress(Object object);
}
