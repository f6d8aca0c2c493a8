package com.tencent.cloud.task.sdk.client.spi;

import com.tencent.cloud.task.sdk.client.exception.InstancingException;
import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;

/**
 * Makes the task to run for a pushed task.
 */
public interface ExecutableTaskFactory {

    ExecutableTask newExecutableTask(ExecutableTaskData taskData) throws InstancingException;
}
