/*
 * Records front-camera video while showing its preview in a TextureView. It wires a CameraHelper,
 * a RecorderHelper and a VideoFileHelper together and reports progress through one
 * OnStateListener. init must run first: it installs a surface listener that starts preparation as
 * soon as the surface exists, so the listener should be set before the surface appears.
 * Preparation runs on a background AsyncTask that opens the camera, then prepares the recorder,
 * under a 5-second timer, and ends in onCamcorderPrepared or onAnythingFailed. Only one
 * preparation runs at a time, and surface loss or resize releases the recorder, then the camera,
 * before any new attempt.
 */
package com.tencent.cloud.cameralib.impl;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.tencent.cloud.cameralib.ICamcorder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class CamcorderImpl implements ICamcorder {

    private static final String TAG = "CameraModelImpl";

    /**
     * Video file of the most recent preparation. It is null until prepareRecorder has run once and
     * is replaced on each new attempt.
     */
    private File mFile;

    private TextureView mTextureView;
    private CameraHelper mCameraHelper;
    private OnStateListener mOnStateListener;
    private RecorderHelper mRecorderHelper;
    private VideoFileHelper mFileHelper;
    /**
     * Latest preparation task. prepareAsync and the resize handler check its isFinish so a second
     * task is not started while this one runs.
     */
    private PrepareAsyncTask mRunningPrepareAsyncTask;

    @Override
    public void init(final TextureView textureView) {
        mTextureView = textureView;
        mFileHelper = new VideoFileHelper(textureView.getContext());
        mCameraHelper = new CameraHelper(new CameraHelper.Logger() {
            @Override
            public void onCameraHelperLog(String msg) {
                onLog("CameraHelper", msg);
            }
        });
        // The recorder helper is handed the CameraHelper, whose onMediaRecorderBindCamera and
        // onMediaRecorderRelease unlock the camera for a recorder and lock it back.
        mRecorderHelper = new RecorderHelper(mCameraHelper, new RecorderHelper.OnMediaRecorderStateListener() {
            @Override
            public void onLog(String msg) {
                CamcorderImpl.this.onLog("MediaRecorder log", msg);
            }

            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // The recorder is released before the failure is passed on, so the listener hears
                // of it only after teardown.
                mRecorderHelper.releaseMediaRecorder();
                onAnythingFailed(new RuntimeException("MediaRecorder onError() called with: mr = [" + mr + "], what = [" + what + "], extra = [" + extra + "]"));
            }

            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                CamcorderImpl.this.onLog("MediaRecorder info: ", "onInfo() called with: mr = [" + mr + "], what = [" + what + "], extra = [" + extra + "]");
            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                onLog(TAG, "onSurfaceTextureAvailable() called with: surface = [" + surface + "], width = [" + width + "], height = [" + height + "]");
                // Preparation starts here without any caller action, because binding the camera
                // preview needs an available surface texture.
                prepareAsync();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                onLog(TAG, "onSurfaceTextureSizeChanged() called with: surface = [" + surface + "], width = [" + width + "], height = [" + height + "]");
                // A running preparation binds this same surface and picks sizes that do not depend
                // on the view's size, so it is left to finish rather than losing its camera.
                if (mRunningPrepareAsyncTask != null && !mRunningPrepareAsyncTask.isFinish()) {
                    return;
                }
                // The recorder goes first because it holds the camera unlocked; releaseCamera then
                // locks the camera back and frees it.
                mRecorderHelper.releaseMediaRecorder();
                mCameraHelper.releaseCamera();
                prepareAsync();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                onLog(TAG, "onSurfaceTextureDestroyed() called with: surface = [" + surface + "]");
                // Same teardown order as on resize, but no new preparation follows; the next
                // onSurfaceTextureAvailable starts one.
                mRecorderHelper.releaseMediaRecorder();
                mCameraHelper.releaseCamera();
                surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

    }

    @Override
    public void setOnStateListener(OnStateListener listener) {
        // A running preparation keeps the listener it was created with, so a listener set here
        // reaches only preparations started later. Log and failure messages from this class use it
        // at once.
        this.mOnStateListener = listener;
    }

    @Override
    public void prepareAsync() {
        // A task counts as running until isFinish is set, which happens at the end of a successful
        // background run or in onPostExecute or onCancelled.
        if (mRunningPrepareAsyncTask != null && !mRunningPrepareAsyncTask.isFinish()) {
            onLog(TAG, "prepareAsync(): already preparing, will ignore");
            return;
        }
        // The task captures the current listener now and holds it weakly; this object's own field
        // keeps it reachable.
        mRunningPrepareAsyncTask = new PrepareAsyncTask(this, this.mOnStateListener);
        mRunningPrepareAsyncTask.execute();
    }

    @Override
    public void startRecord() {
        try {
            // Errors never reach the caller: the recorder is released and the exception goes to
            // onAnythingFailed. stopRecord follows the same rule.
            mRecorderHelper.startRecord();
        } catch (Exception e) {
            mRecorderHelper.releaseMediaRecorder();
            onAnythingFailed(e);
        }
    }

    @Override
    public void stopRecord() {
        try {
            mRecorderHelper.stopRecord();
        } catch (Exception e) {
            mRecorderHelper.releaseMediaRecorder();
            onAnythingFailed(e);
        }
    }

    @Override
    public File getVideoFile() {
        // This field is set at the start of the recorder step, so after a failed recorder step it
        // still names the file chosen for that attempt.
        return mFile;
    }

    private void prepareCamera() throws IOException, RuntimeException, CameraHelper.TextureViewNotAvailableException, CameraHelper.CameraNotFoundException {
        // Always asks for the front-facing camera. CameraHelper returns at once if a camera is
        // already open with a result.
        mCameraHelper.prepareCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, mTextureView);
    }

    private void prepareRecorder() throws SecurityException, IOException, IllegalStateException, RecorderHelper.CamcorderProfileNotFoundException {
        mFile = mFileHelper.prepare();
        // The result is non-null because prepareCamera succeeded just before on the same task; its
        // size and camera id configure the recorder.
        CameraHelper.CameraPrepareResult result = mCameraHelper.getPrepareResult();
        mRecorderHelper.prepareMediaRecorder(mFile, result.videoWidth, result.videoHeight, result.cameraId);
    }

    /**
     * Runs camera and then recorder preparation off the main thread and reports once, through
     * onPostExecute or onCancelled. Camcorder and listener are held weakly so a pending task does
     * not keep them alive.
     */
    private static class PrepareAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Milliseconds from onPreExecute until the task is cancelled if it has not finished.
         */
        private static final int TIMEOUT = 5000;

        /**
         * Volatile because it is written on the worker thread and read by the main-thread timer
         * and by prepareAsync.
         */
        private volatile boolean isFinish = false;

        private WeakReference<CamcorderImpl> mCamcorderWeakReference;
        private WeakReference<ICamcorder.OnStateListener> mOnPrepareListenerWeakReference;

        private Exception mExceptionDuringDoInBackground;
        /**
         * Set between the two phases so onCancelled can tell which phase the timeout hit.
         */
        private volatile boolean mIsCameraPrepared = false;

        PrepareAsyncTask(CamcorderImpl camcorder, ICamcorder.OnStateListener listener) {
            mCamcorderWeakReference = new WeakReference<>(camcorder);
            mOnPrepareListenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            // cancel me after few seconds.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cancel(true) interrupts the worker and makes onCancelled run instead of
                    // onPostExecute. Example: if opening the camera takes 6000 ms, this fires at
                    // 5000 ms and a camera timeout is reported.
                    if (!isFinish) {
                        PrepareAsyncTask.this.cancel(true);
                    }
                }
            }, TIMEOUT);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CamcorderImpl camcorder = mCamcorderWeakReference.get();
            // If the camcorder has been collected, the failure is reported to the listener as a
            // NullPointerException.
            if (camcorder == null) {
                mExceptionDuringDoInBackground = new NullPointerException("CamcorderImpl null !!");
                return null;
            }
            // prepare camera
            try {
                camcorder.prepareCamera();
            } catch (Exception e) {
                // Clears partly built camera state so the next attempt opens the camera afresh
                // instead of returning early.
                camcorder.mCameraHelper.releaseCamera();
                mExceptionDuringDoInBackground = e;
                return null;
            }
            // The timer cancelled the task during the camera phase: stop here, so the time-out is
            // reported as a camera time-out and no recorder is prepared for a caller told it failed.
            if (isCancelled()) {
                return null;
            }

            // From here on, a timeout is reported as a recorder timeout.
            mIsCameraPrepared = true;
            // prepare MediaRecorder
            try {
                camcorder.prepareRecorder();
            } catch (Exception e) {
                // Only the recorder is released. The camera stays open and prepared, so a later
                // attempt passes straight through prepareCamera.
                camcorder.mRecorderHelper.releaseMediaRecorder();
                mExceptionDuringDoInBackground = e;
                return null;
            }

            // Set here, not only in onPostExecute, so the timer cannot cancel a task whose work is
            // already done.
            isFinish = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isFinish = true;
            // check state for listener:
            OnStateListener listener = mOnPrepareListenerWeakReference.get();
            if (listener != null) {
                // A null exception means both phases completed; a recorded camera or recorder
                // exception is passed on unchanged.
                if (mExceptionDuringDoInBackground == null) {
                    listener.onCamcorderPrepared();
                } else {
                    listener.onAnythingFailed(mExceptionDuringDoInBackground);
                }
            }
        }

        @Override
        protected void onCancelled(Void aVoid) {
            isFinish = true;
            OnStateListener listener = mOnPrepareListenerWeakReference.get();
            if (listener != null) {
                if (mExceptionDuringDoInBackground == null) {
                    // An exception caught before the cancel takes precedence. Otherwise the phase
                    // flag picks the timeout type: a cancel during prepareRecorder gives
                    // PrepareRecorderTimeoutException.
                    listener.onAnythingFailed(mIsCameraPrepared ?
                            new ICamcorder.PrepareRecorderTimeoutException("Prepare Recorder Timeout!") :
                            new ICamcorder.PrepareCameraTimeoutException("Prepare Camera Timeout!"));
                } else {
                    listener.onAnythingFailed(mExceptionDuringDoInBackground);
                }
            }
        }

        boolean isFinish() {
            return isFinish;
        }
    }

    /**
     * Implemented by CameraHelper: the bind hook hands the open camera to a recorder and the
     * release hook takes it back.
     */
    interface OnMediaRecorderSetupListener {
        void onMediaRecorderBindCamera(MediaRecorder recorder);

        void onMediaRecorderRelease();
    }

    /**
     * Messages are dropped while no listener is set; onAnythingFailed below does the same.
     */
    private void onLog(String tag, String msg) {
        if (mOnStateListener != null) {
            mOnStateListener.onLog(tag, msg);
        }
    }

    private void onAnythingFailed(Exception e) {
        if (mOnStateListener != null) {
            mOnStateListener.onAnythingFailed(e);
        }
    }

}
