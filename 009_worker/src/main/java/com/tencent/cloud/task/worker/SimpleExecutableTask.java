/*
 * Runs a sample task of two timed phases, 3 s and then 4 s, and writes a start and an end line
 * through LogReporter around each phase. cancel sets a flag on this instance and cancels the
 * running future. execute reads that flag only between the phases, so a cancel during phase one
 * ends the task before phase two.
 */
package com.tencent.cloud.task.worker;

import com.tencent.cloud.task.core.utils.ThreadUtils;
import com.tencent.cloud.task.worker.model.ExecutableTaskData;
import com.tencent.cloud.task.worker.model.ProcessResult;
import com.tencent.cloud.task.worker.model.TerminateResult;
import com.tencent.cloud.task.worker.remoting.TaskExecuteFuture;
import com.tencent.cloud.task.worker.spi.ExecutableTask;
import com.tencent.cloud.task.worker.spi.TerminableTask;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleExecutableTask implements ExecutableTask, TerminableTask {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Kept per instance, so cancel only affects execute calls on the same object.
     */
    private final AtomicBoolean isCancelled = new AtomicBoolean(false);

    @Override
    public ProcessResult execute(ExecutableTaskData taskData) {
        try {
            LogReporter.log(taskData, "task phrase1 start executing...");
            ThreadUtils.waitMs(3000L);
            LogReporter.log(taskData, "task phrase1 end executing...");

            if (isCancelled.get()) {
                return ProcessResult.newCancelledResult();
            }

            LogReporter.log(taskData, "task phrase2 start executing...");
            ThreadUtils.waitMs(4000L);
            LogReporter.log(taskData, "task phrase2 end executing...");
            return ProcessResult.newSuccessResult();
        } catch (Throwable t) {
            return ProcessResult.newFailResult(t);
        }
    }

    @Override
    public TerminateResult cancel(TaskExecuteFuture future, ExecutableTaskData taskData) {
        LogReporter.log(taskData, "task start to cancel");

        // Set before the interrupt in every case, so a task still in phase one stops at the check
        // between phases.
        isCancelled.set(true);
        // Futures that are already finished or cancelled are left alone; the flag above is set
        // regardless.
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
        }

        LogReporter.log(taskData, "task cancelled");

        // Reports success in every case, whether or not the future was still running.
        return TerminateResult.newTerminateSuccessResult();
    }
}
