package com.tencent.cloud.cameralib;

import android.view.TextureView;

import java.io.File;

/**
 * Contract for a record-only camera pipeline: init, then prepareAsync, wait for
 * onCamcorderPrepared, then startRecord and stopRecord. Failures are reported through
 * onAnythingFailed instead of being thrown.
 */
public interface ICamcorder {

    /**
     * @param textureView CamcorderModel will setup something to textureView's {@link TextureView.SurfaceTextureListener}
     */
    void init(TextureView textureView);

    /**
     * Set this before init or prepareAsync, since the preparation task captures the listener held
     * at the moment it starts.
     */
    void setOnStateListener(ICamcorder.OnStateListener listener);

    /**
     * prepare camera and mediaRecorder asynchronously.
     */
    void prepareAsync();

    /**
     * call this after {@link ICamcorder.OnStateListener#onCamcorderPrepared()} called !<br>
     */
    void startRecord();

    /**
     * After stopRecord, getVideoFile returns the file that was prepared for the recording.
     */
    void stopRecord();

    /**
     * get video file that already record, maybe null;
     */
    File getVideoFile();

    // ============================ Define some callbacks and exceptions here: ============================

    interface OnStateListener {

        /**
         * Receives diagnostic lines; the tag names the component that produced each one.
         */
        void onLog(String tag, String msg);

        /**
         * yes, camcorder ready !<br>
         * now, invoke {@link #startRecord()} and begin recording!
         */
        void onCamcorderPrepared();

        /**
         * any exception
         */
        void onAnythingFailed(Exception err);
    }

    /**
     * reported when preparing the camera takes too long.
     */
    class PrepareCameraTimeoutException extends Exception {
        public PrepareCameraTimeoutException(String message) {
            super(message);
        }
    }

    /**
     * prepare MediaRecorder too slow
     */
    class PrepareRecorderTimeoutException extends Exception {
        public PrepareRecorderTimeoutException(String message) {
            super(message);
        }
    }

}
