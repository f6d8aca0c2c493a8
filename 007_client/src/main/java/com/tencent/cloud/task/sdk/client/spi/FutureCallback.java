package com.tencent.cloud.task.sdk.client.spi;

import com.tencent.cloud.task.sdk.client.model.ExecuteResponse;

/**
 * Called once with the outcome of a task execution (finished, failed or timed out).
 */
public interface FutureCallback {

    void invoke(ExecuteResponse response);
}
