/*
 * Bundles a running FutureTask with the callback that receives its final response and the task
 * data it was built from, rejecting null for any of the three. callback and taskData are
 * package-visible so ExecuteFuture can invoke the callback and copy the data during cancellation.
 * The Future itself is reachable only through the cancel, isDone and isCancelled delegates, which
 * pass straight through to the wrapped Future.
 */
package com.tencent.cloud.task.sdk.client.remoting;

import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.model.ProcessResult;
import com.tencent.cloud.task.sdk.client.spi.FutureCallback;

import java.util.concurrent.Future;

public class TaskExecuteFuture {

    private final Future<ProcessResult> future;
    final FutureCallback callback;
    final ExecutableTaskData taskData;

    public TaskExecuteFuture(Future<ProcessResult> future, FutureCallback callback, ExecutableTaskData taskData) {
        if (future == null) {
            throw new IllegalArgumentException("future == null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("future callback == null");
        }
        if (taskData == null) {
            throw new IllegalArgumentException("taskData == null");
        }
        this.future = future;
        this.callback = callback;
        this.taskData = taskData;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public boolean isDone() {
        return future.isDone();
    }

    public boolean isCancelled() {
        return future.isCancelled();
    }

}
