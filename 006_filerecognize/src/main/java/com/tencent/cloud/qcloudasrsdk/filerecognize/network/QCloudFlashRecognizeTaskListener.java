package com.tencent.cloud.qcloudasrsdk.filerecognize.network;

/**
 * Receives the outcome of a {@link QCloudFlashRecognizeBaseTask} on the main thread.
 */
public interface QCloudFlashRecognizeTaskListener {

    /**
     * @param result    the response text, or null when the request failed
     * @param exception the failure, or null when a response was read
     */
    void recognizeResult(String result, Exception exception);
}
