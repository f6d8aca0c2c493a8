/*
 * Bridges a native live-layout manager to Java observers. The constructor hands this object to
 * native code, which later calls onLiveVideoLayoutChanged to fan layout changes out to every
 * registered observer. Observer changes, layout requests and destroy are all posted to the main
 * looper, so they run later, in posting order. A zero native handle turns every native call into a
 * no-op; destroy clears observers and zeroes the handle.
 */
package com.tencent.cloud.tuikit.engine.extension.internal;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveLayoutManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@JNINamespace("tuikit::extension")
public final class TUILiveLayoutManagerImpl extends TUILiveLayoutManager {
    private static final String                         TAG                         = "TUILiveLayoutManagerImpl";
    /**
     * Zero means no native object; it is checked before each native call and reset to zero by
     * destroy.
     */
    private              long                           mNativeLiveLayoutManagerJni = 0;
    /**
     * A copy-on-write list lets native callbacks iterate while main-thread posts add or remove
     * observers.
     */
    private final        List<TUILiveLayoutManager.Observer> mObserverList              = new CopyOnWriteArrayList<>();
    private final        Handler                        mMainHandler                = new Handler(Looper.getMainLooper());

    public TUILiveLayoutManagerImpl(long nativeLiveLayoutManagerJni) {
        mNativeLiveLayoutManagerJni = nativeLiveLayoutManagerJni;
        if (mNativeLiveLayoutManagerJni != 0) {
            // Native code is only registered when a real handle was passed in.
            nativeSetObserver(mNativeLiveLayoutManagerJni, TUILiveLayoutManagerImpl.this);
        }
    }

    @Override
    public void addObserver(Observer observer) {
        runOnMainThread(() -> {
            // Duplicates are ignored, so adding the same observer twice still yields one
            // notification per change.
            if (!mObserverList.contains(observer)) {
                mObserverList.add(observer);
            }
        });
    }

    @Override
    public void removeObserver(Observer observer) {
        runOnMainThread(() -> mObserverList.remove(observer));
    }

    @Override
    public void setLiveStreamLayoutInfo(String roomId, String layoutInfo, TUIRoomDefine.ActionCallback callback) {
        runOnMainThread(() -> {
            // Checked inside the posted task, so a destroy posted earlier makes this request
            // silently drop, and the callback is never invoked.
            if (mNativeLiveLayoutManagerJni != 0) {
                nativeSetLiveStreamLayoutInfo(mNativeLiveLayoutManagerJni, roomId, layoutInfo,
                        new ActionCallbackJni(callback));
            }
        });
    }

    public void destroy() {
        runOnMainThread(() -> {
            mObserverList.clear();
            mNativeLiveLayoutManagerJni = 0;
        });
    }

    private static native void nativeSetObserver(long nativeLiveLayoutManagerJni, Object observer);

    private static native void nativeSetLiveStreamLayoutInfo(long nativeLiveLayoutManagerJni, String roomId,
                                                             String layoutInfo, ActionCallbackJni callback);

    /**
     * Holds the caller's callback for native code; a null callback makes both results no-ops.
     */
    private static class ActionCallbackJni {
        private final TUIRoomDefine.ActionCallback mCallback;

        public ActionCallbackJni(TUIRoomDefine.ActionCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("ActionCallbackJni")
        public void onSuccess() {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @CalledByNative("ActionCallbackJni")
        public void onError(int code, String message) {
            if (mCallback != null) {
                // The native integer code is mapped to the error enum before delivery.
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    @CalledByNative
    private void onLiveVideoLayoutChanged(String roomId, String layoutInfo) {
        // Iterates a snapshot, so observers added or removed during notification do not affect
        // this pass.
        List<Observer> listenerList = copyOnReadListeners();
        if (listenerList.isEmpty()) {
            return;
        }
        for (Observer listener : listenerList) {
            listener.onLiveVideoLayoutChanged(roomId, layoutInfo);
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the work never runs before the caller
        // returns.
        mMainHandler.post(runnable);
    }

    private List<Observer> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }
}
