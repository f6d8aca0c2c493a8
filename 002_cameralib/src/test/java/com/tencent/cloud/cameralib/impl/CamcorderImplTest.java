/*
 * Drives the recorder implementation under Robolectric with shadow cameras and recording profiles.
 * Each test registers cameras and makes a texture surface available, which starts preparation. It
 * then pumps the main looper until the listener records "prepared" or "failed". The cases cover a
 * front-camera recording into video.mp4, failure when only a back camera exists, a timeout when
 * the camera phase is held past the timer, and a surface size change that arrives mid-preparation.
 * The listener writes events and failure, and the test thread reads them after waiting.
 */
package com.tencent.cloud.cameralib.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.tencent.cloud.cameralib.ICamcorder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CamcorderImplTest {

    /**
     * The listener appends one entry per callback, so tests read index 0 for the outcome and check
     * size 1 to show that nothing else was reported.
     */
    private final List<String> events = new ArrayList<>();
    private Exception failure;

    private final ICamcorder.OnStateListener listener = new ICamcorder.OnStateListener() {
        @Override
        public void onLog(String tag, String msg) {
        }

        @Override
        public void onCamcorderPrepared() {
            events.add("prepared");
        }

        @Override
        public void onAnythingFailed(Exception err) {
            failure = err;
            events.add("failed");
        }
    };

    /**
     * Registers camera id 0 as front facing and gives it a 480P recording profile; every test
     * except the back-camera one uses this setup.
     */
    private void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, 2, 640, 480, 30, 2, 1000000, 2, 1, 64000, 44100, 1));
    }

    /**
     * Returns as soon as the surface is available. The outcome comes later through the listener,
     * so each caller follows this with waitForEvent.
     */
    private ICamcorder initOnAvailableTexture(TextureView textureView) {
        ICamcorder camcorder = new CamcorderImpl();
        camcorder.setOnStateListener(listener);
        camcorder.init(textureView);
        SurfaceTexture surface = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surface);
        // The surface becoming available starts the preparation by itself.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        return camcorder;
    }

    /**
     * Polls until the listener has recorded something or SystemClock passes a 10000 ms deadline.
     * On the deadline it returns without failing, and the caller's events.get(0) then throws on
     * the empty list.
     */
    private void waitForEvent() {
        long deadline = SystemClock.uptimeMillis() + 10000;
        while (events.isEmpty()) {
            // Runs what is queued on the main looper, so callbacks posted there can reach the
            // listener before events is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            if (!events.isEmpty() || SystemClock.uptimeMillis() > deadline) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void recordsFrontCameraVideoToFile() {
        addFrontCamera();

        ICamcorder camcorder = initOnAvailableTexture(new TextureView(RuntimeEnvironment.getApplication()));
        waitForEvent();
        assertEquals("prepared", events.get(0));

        camcorder.startRecord();
        camcorder.stopRecord();
        // A failure during start or stop would append "failed" and make the size 2.
        assertEquals(1, events.size());
        File video = camcorder.getVideoFile();
        // The video is expected as video.mp4 directly in the application's files directory.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "video.mp4"), video);
        assertTrue(video.exists());
    }

    @Test
    public void withoutFrontCameraPreparationFails() {
        // Only a back-facing camera exists at id 0, so the search for a front camera fails and no
        // video file is made.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        ICamcorder camcorder = initOnAvailableTexture(new TextureView(RuntimeEnvironment.getApplication()));
        waitForEvent();
        assertEquals("failed", events.get(0));
        assertTrue(failure instanceof CameraHelper.CameraNotFoundException);
        assertNull(camcorder.getVideoFile());
    }

    @Test
    public void cameraHeldPastTheTimerIsReportedAsACameraTimeout() throws InterruptedException {
        addFrontCamera();
        CountDownLatch inCameraPhase = new CountDownLatch(1);
        TextureView slowCamera = new TextureView(RuntimeEnvironment.getApplication()) {
            @Override
            public SurfaceTexture getSurfaceTexture() {
                inCameraPhase.countDown();
                try {
                    // held until the timer's cancel(true) interrupts the preparation
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // the camera phase ends after the timer fired
                }
                return super.getSurfaceTexture();
            }
        };

        initOnAvailableTexture(slowCamera);
        // Once preparation is stuck in getSurfaceTexture, moving the main looper's clock on by
        // 5000 ms lets the timer run while the camera phase is still held.
        assertTrue(inCameraPhase.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        waitForEvent();
        assertEquals("failed", events.get(0));
        assertTrue(failure instanceof ICamcorder.PrepareCameraTimeoutException);
    }

    @Test
    public void surfaceSizeChangeWhilePreparingLeavesThePreparationWhole() throws InterruptedException {
        addFrontCamera();
        CountDownLatch inRecorderPhase = new CountDownLatch(1);
        CountDownLatch sizeChanged = new CountDownLatch(1);
        // The video file is made at the start of the recorder phase, after the camera is open.
        TextureView textureView = new TextureView(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() {
                inRecorderPhase.countDown();
                try {
                    sizeChanged.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.getFilesDir();
            }
        });

        ICamcorder camcorder = initOnAvailableTexture(textureView);
        assertTrue(inRecorderPhase.await(10, TimeUnit.SECONDS));
        // Width and height are swapped to 480x640 while preparation is parked.
        textureView.getSurfaceTextureListener().onSurfaceTextureSizeChanged(textureView.getSurfaceTexture(), 480, 640);
        sizeChanged.countDown();
        waitForEvent();
        assertEquals("prepared", events.get(0));
        camcorder.startRecord();
        camcorder.stopRecord();
        assertEquals(1, events.size());
        assertTrue(camcorder.getVideoFile().exists());
    }
}
