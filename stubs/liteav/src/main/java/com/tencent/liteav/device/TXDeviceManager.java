// Stand-in for the media SDK's device manager: keeps camera, torch and audio route state.
package com.tencent.liteav.device;

public class TXDeviceManager {
    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone,
        TXAudioRouteEarpiece
    }

    private boolean mFrontCamera = true;
    private boolean mAutoFocus = true;
    private boolean mTorch;
    private TXAudioRoute mAudioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;

    public int switchCamera(boolean frontCamera) {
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
        mAutoFocus = enable;
        return 0;
    }

    /**
     * A front camera has no torch, so turning it on there fails.
     */
    public boolean enableCameraTorch(boolean enable) {
        if (enable && mFrontCamera) {
            return false;
        }
        mTorch = enable;
        return true;
    }

    public int setAudioRoute(TXAudioRoute route) {
        mAudioRoute = route;
        return 0;
    }
}
