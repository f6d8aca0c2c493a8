package com.tencent.cloud.task.sdk.client.spi;

import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.model.ProcessResult;

/**
 * A user task run by the worker. A null result counts as success, a thrown exception as failure.
 */
public interface ExecutableTask {

    ProcessResult execute(ExecutableTaskData taskData);
}
