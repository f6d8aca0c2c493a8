package com.tencent.cloud.task.sdk.client.spi;

import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.model.TerminateResult;
import com.tencent.cloud.task.sdk.client.remoting.TaskExecuteFuture;

/**
 * A task that the server can terminate while it runs.
 */
public interface TerminableTask {

    TerminateResult cancel(TaskExecuteFuture future, ExecutableTaskData taskData);
}
