package com.tencent.cloud.qcloudasrsdk.filerecognize.network;

/**
 * Receives the outcome of a {@link QCloudRecognizeBaseAsyncTask} on the main thread, together
 * with the task that produced it.
 */
public interface QCloudRecognizeBaseAsyncTaskListener {

    /**
     * @param task      the finished task
     * @param result    the response text, or null when the request failed
     * @param exception the failure, or null when a response was read
     */
    void recognizeResult(QCloudRecognizeBaseAsyncTask task, String result, Exception exception);
}
