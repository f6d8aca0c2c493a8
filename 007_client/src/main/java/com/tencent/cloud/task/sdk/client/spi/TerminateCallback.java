package com.tencent.cloud.task.sdk.client.spi;

import com.tencent.cloud.task.sdk.client.model.TerminateResult;

/**
 * Called with the outcome of a terminate request.
 */
public interface TerminateCallback {

    void invoke(TerminateResult terminateResult);
}
