/*
 * A sample task that runs two timed phases of 3000 and 4000 ms and logs the start and end of each
 * through LogReporter. It supports cooperative cancellation: cancel raises a flag that execute
 * checks between the phases, and it also interrupts the running future. Any throwable during
 * execution becomes a failed result instead of propagating.
 */
package com.tencent.cloud.task.sdk.client;

import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.model.ProcessResult;
import com.tencent.cloud.task.sdk.client.model.TerminateResult;
import com.tencent.cloud.task.sdk.client.remoting.TaskExecuteFuture;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTask;
import com.tencent.cloud.task.sdk.client.spi.TerminableTask;
import com.tencent.cloud.task.sdk.core.utils.ThreadUtils;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类SimpleExecutableTask 描述：一个简单的可执行task实例
 */
public class SimpleExecutableTask implements ExecutableTask, TerminableTask {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Read by the executing thread and written by cancel, which may run on another thread, hence
     * atomic.
     */
    private final AtomicBoolean isCancelled = new AtomicBoolean(false);


    @Override
    public ProcessResult execute(ExecutableTaskData taskData) {
        try {
            LogReporter.log(taskData, "task phrase1 start executing...");
            ThreadUtils.waitMs(3000);
            LogReporter.log(taskData, "task phrase1 end executing...");

            // A cancel that arrives during phase 1 is seen here, so phase 2 never starts. A cancel
            // during phase 2 relies on the interrupt from future.cancel(true) instead.
            if (isCancelled.get()) {
                return ProcessResult.newCancelledResult();
            }
            LogReporter.log(taskData, "task phrase2 start executing...");
            ThreadUtils.waitMs(4000);
            LogReporter.log(taskData, "task phrase2 end executing...");
            return ProcessResult.newSuccessResult();
        } catch (Throwable t) {
            return ProcessResult.newFailResult(t);
        }

    }

    @Override
    public TerminateResult cancel(TaskExecuteFuture future, ExecutableTaskData taskData) {
        LogReporter.log(taskData, "task start to cancel");
        // Set before the interrupt, so the check between the phases sees it.
        isCancelled.set(true);
        // A finished or already cancelled future is left alone. The flag is still set and a
        // success result is still returned.
        if (future.isDone() || future.isCancelled()) {
            //完成或已取消的任务无法取消
        } else {
            future.cancel(true);
        }
        LogReporter.log(taskData, "task cancelled");
        return TerminateResult.newTerminateSuccessResult();
    }
}
