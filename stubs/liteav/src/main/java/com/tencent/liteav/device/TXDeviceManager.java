// Stand-in for the media SDK's device manager: records the calls it gets and keeps camera, torch
// and audio route state.
package com.tencent.liteav.device;

import java.util.ArrayList;
import java.util.List;

public class TXDeviceManager {
    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone,
        TXAudioRouteEarpiece
    }

    private boolean mFrontCamera = true;
    private boolean mAutoFocus = true;
    private boolean mTorch;
    private TXAudioRoute mAudioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;
    private final List<Object[]> mCalls = new ArrayList<>();

    public int switchCamera(boolean frontCamera) {
        record("switchCamera", frontCamera);
        mFrontCamera = frontCamera;
        return 0;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    public boolean isAutoFocusEnabled() {
        return mAutoFocus;
    }

    public int enableCameraAutoFocus(boolean enable) {
        record("enableCameraAutoFocus", enable);
        mAutoFocus = enable;
        return 0;
    }

    /**
     * A front camera has no torch, so turning it on there fails.
     */
    public boolean enableCameraTorch(boolean enable) {
        record("enableCameraTorch", enable);
        if (enable && mFrontCamera) {
            return false;
        }
        mTorch = enable;
        return true;
    }

    public int setAudioRoute(TXAudioRoute route) {
        record("setAudioRoute", route);
        mAudioRoute = route;
        return 0;
    }

    /** The arguments of the latest call of that name, or null when there was none. */
    public synchronized Object[] lastCall(String name) {
        for (int i = mCalls.size() - 1; i >= 0; i--) {
            if (mCalls.get(i)[0].equals(name)) {
                return (Object[]) mCalls.get(i)[1];
            }
        }
        return null;
    }

    private synchronized void record(String name, Object... args) {
        mCalls.add(new Object[] {name, args});
    }
}
