/*
 * Opens the camera facing a given direction, picks a size near 640x480 that is both a video and a
 * preview size, and starts its preview on a TextureView. It keeps the camera and a
 * CameraPrepareResult until releaseCamera runs. prepareCamera must succeed before getPrepareResult
 * returns non-null or the recorder hooks can bind anything. The hooks unlock the camera for a
 * MediaRecorder and lock it back, and releaseCamera locks it before stopping the preview and
 * releasing it. A camera error callback releases everything and only logs the cause through the
 * Logger.
 */
package com.tencent.cloud.cameralib.impl;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.TextureView;

import java.io.IOException;
import java.util.List;

class CameraHelper implements CamcorderImpl.OnMediaRecorderSetupListener {

    private static final String TAG = "CameraHelper";
    /**
     * Non-null only after a complete prepareCamera. It is set back to null by releaseCamera,
     * including when releaseCamera is called from the error callback.
     */
    private Camera mCamera;
    private CameraPrepareResult mPrepareResult;
    private Logger mLogger;

    CameraHelper(Logger logger) {
        this.mLogger = logger;
    }

    /**
     * Does nothing when already prepared, so callers may repeat it. Any failure leaves mCamera and
     * mPrepareResult as they were.
     */
    void prepareCamera(int position, TextureView textureView) throws CameraNotFoundException, IOException, TextureViewNotAvailableException {
        if (isPrepared()) {
            return;
        }
        int cameraId = getCameraId(position);
        // Camera.open throws a RuntimeException when the camera cannot be opened; nothing is held
        // yet at that point, so no cleanup is needed.
        Camera camera = Camera.open(cameraId);
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                String msg;
                if (error == Camera.CAMERA_ERROR_UNKNOWN) {
                    msg = "Camera.ErrorCallback.onError( CAMERA_ERROR_UNKNOWN )";
                } else if (error == Camera.CAMERA_ERROR_EVICTED) {
                    msg = "Camera.ErrorCallback.onError( CAMERA_ERROR_EVICTED )";
                } else if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                    msg = "Camera.ErrorCallback.onError( CAMERA_ERROR_SERVER_DIED )";
                } else {
                    msg = "Camera.ErrorCallback.onError( code=" + error + " )";
                }
                // Clears the stored camera and result, so the next prepareCamera opens a fresh
                // camera; the failure is only logged, not raised.
                CameraHelper.this.releaseCamera();
                mLogger.onCameraHelperLog(msg + "\n" +
                        "releaseCamera() was invoked !!");
            }
        });
        Camera.Size videoSize;
        try {
            videoSize = preview(camera, textureView);
        } catch (IOException | TextureViewNotAvailableException | RuntimeException e) {
            // the camera is not kept in mCamera yet, so release it here
            camera.release();
            throw e;
        }
        // The camera is stored only after the preview has started, so isPrepared never sees a
        // camera whose preview failed.
        mPrepareResult = new CameraPrepareResult(cameraId, videoSize.width, videoSize.height);
        mCamera = camera;
    }

    private boolean isPrepared() {
        return mCamera != null && mPrepareResult != null;
    }

    CameraPrepareResult getPrepareResult() {
        return mPrepareResult;
    }

    private Camera.Size preview(Camera camera, TextureView textureView) throws IOException, TextureViewNotAvailableException {
        // set camera parameters first.
        Camera.Parameters cameraP = camera.getParameters();
        // Asks for 640x480. The chosen size sets the preview and, through CameraPrepareResult, the
        // recorder.
        Camera.Size videoSize = getOptimalVideoSize(cameraP.getSupportedVideoSizes(), cameraP.getSupportedPreviewSizes(), 640, 480);
        if (videoSize == null) {
            throw new IllegalStateException("No supported video size is also a preview size");
        }
        cameraP.setPreviewSize(videoSize.width, videoSize.height);
        camera.setParameters(cameraP);
        // Rotates only the displayed preview 90 degrees clockwise; the recorded video is not
        // affected by this call.
        camera.setDisplayOrientation(90);
        // bind camera with textureView
        if (!textureView.isAvailable()) {
            throw new TextureViewNotAvailableException("textureView.isAvailable()=false");
        }
        camera.setPreviewTexture(textureView.getSurfaceTexture());
        camera.startPreview();
        return videoSize;
    }

    @Override
    public void onMediaRecorderBindCamera(MediaRecorder recorder) {
        try {
            // unlock lets the MediaRecorder use the camera; onMediaRecorderRelease and
            // releaseCamera lock it again. A null mCamera gives a NullPointerException, which is
            // wrapped the same way.
            mCamera.unlock();
            recorder.setCamera(mCamera);
        } catch (Exception e) {
            // Without a camera the recorder cannot be set up, so its preparation fails here.
            throw new IllegalStateException("Camera cannot be bound to the MediaRecorder", e);
        }
    }

    @Override
    public void onMediaRecorderRelease() {
        try {
            // Takes the camera back from the recorder; any failure, including having no camera, is
            // printed and ignored.
            mCamera.lock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void releaseCamera() {
        if (mCamera != null) {
            try {
                // The camera may still be unlocked for a recorder, so it is locked back first; a
                // failed lock does not stop the release.
                mCamera.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared even when no camera was held, so isPrepared is false afterwards in every case.
        mPrepareResult = null;
    }

    /**
     * Uses the video sizes, or the preview sizes when the camera lists no video sizes. Among sizes
     * within 0.1 of the desired width/height ratio and also in the preview list, it keeps the one
     * whose height is nearest desiredHeight. Example with 640x480, target 1.333: 1280x720 (1.778)
     * is skipped, and 640x480 wins with difference 0 over 320x240 with 240. Ties keep the earlier
     * size because the test is strict.
     */
    private Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes,
                                                   List<Camera.Size> supportedPreviewSizes, int desiredWidth, int desiredHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) desiredWidth / desiredHeight;
        List<Camera.Size> videoSizes = supportedVideoSizes != null ? supportedVideoSizes : supportedPreviewSizes;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : videoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // contains matches because Camera.Size equality compares width and height.
            if (Math.abs(size.height - desiredHeight) < minDiff && supportedPreviewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - desiredHeight);
            }
        }
        // When no size has the right shape, this falls back to the nearest height at any ratio;
        // the result may still be null, which preview reports as a failed preparation.
        if (optimalSize == null) {
            // Example: with only 1280x720 and 1920x1080 offered, neither passes the ratio test, so
            // 1280x720 is picked, height difference 240 against 600.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : videoSizes) {
                if (Math.abs(size.height - desiredHeight) < minDiff && supportedPreviewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - desiredHeight);
                }
            }
        }
        // debug code:
        {
            // Builds one log message with both size lists, the requested size and the choice, each
            // with its width/height ratio; this runs on every call.
            StringBuilder sb = new StringBuilder();
            sb.append("Supported Video Sizes:\n");
            if (supportedVideoSizes != null) {
                for (Camera.Size s : supportedVideoSizes) {
                    sb.append(s.width).append(" x ").append(s.height)
                            .append(",  w/h=" + ((float) s.width / s.height))
                            .append("\n");
                }
            } else {
                sb.append("null").append("\n");
            }
            sb.append("Supported Preview Sizes:\n");
            if (supportedPreviewSizes != null) {
                for (Camera.Size s : supportedPreviewSizes) {
                    sb.append(s.width).append(" x ").append(s.height)
                            .append(",  w/h=" + ((float) s.width / s.height))
                            .append("\n");
                }
            } else {
                sb.append("null").append("\n");
            }
            sb.append("View is: ").append(desiredWidth).append(" x ").append(desiredHeight)
                    .append(",  w/h=" + ((float) desiredWidth / desiredHeight))
                    .append("\n");

            if (optimalSize != null) {
                sb.append("Chosen Video Size is: ").append(optimalSize.width).append(" x ").append(optimalSize.height)
                        .append(",  w/h=" + ((float) optimalSize.width / optimalSize.height));
            } else {
                sb.append("Chosen Video Size is: null");
            }
            log(sb.toString());
        }
        return optimalSize;
    }

    /**
     * Returns the index of the first camera whose facing equals position; this index is opened and
     * stored in CameraPrepareResult.
     */
    private static int getCameraId(int position) throws CameraNotFoundException {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == position) {
                return i;
            }
        }
        String positionName;
        if (position == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            positionName = "CameraInfo.CAMERA_FACING_FRONT";
        } else if (position == Camera.CameraInfo.CAMERA_FACING_BACK) {
            positionName = "CameraInfo.CAMERA_FACING_BACK";
        } else {
            positionName = "unknown";
        }
        // Also reached when the device reports no cameras at all.
        throw new CameraNotFoundException("Camera at position " + positionName + " Not Found");
    }

    private void log(String msg) {
        if (mLogger != null) {
            mLogger.onCameraHelperLog(msg);
        }
    }

    // ============================ Simple log ============================
    interface Logger {
        void onCameraHelperLog(String msg);
    }

    // ============================ Define Exceptions and results here: ============================
    static class CameraNotFoundException extends Exception {
        CameraNotFoundException(String message) {
            super(message);
        }
    }

    static class TextureViewNotAvailableException extends Exception {
        TextureViewNotAvailableException(String message) {
            super(message);
        }
    }

    /**
     * Immutable record of the opened camera's index and chosen size, read by
     * CamcorderImpl.prepareRecorder.
     */
    static class CameraPrepareResult {
        final int cameraId;
        final int videoWidth;
        final int videoHeight;

        CameraPrepareResult(int id, int w, int h) {
            this.cameraId = id;
            this.videoWidth = w;
            this.videoHeight = h;
        }
    }

}
