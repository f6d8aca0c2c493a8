/*
 * Wraps one task run as a Callable: it reads ids and limits from ExecutableTaskData, calls
 * ExecutableTask.execute, and fills an ExecuteResponse with start time, timeout, status and
 * result. On both the normal and the failure path, the finished response goes to
 * ExecuteFuture.received and the ProcessResult is returned to the caller of call. Result messages
 * go to LogReporter for the task's own log, while progress lines go to the class logger.
 */
package com.tencent.cloud.task.sdk.client.model;

import com.tencent.cloud.task.sdk.client.LogReporter;
import com.tencent.cloud.task.sdk.client.remoting.ExecuteFuture;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTask;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one task and reports its outcome through ExecuteFuture.received, both when the task returns
 * and when it throws.
 */
public class ExecutableThread implements Callable<ProcessResult> {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private ExecutableTask task;
    private ExecutableTaskData taskData;

    public ExecutableThread(ExecutableTask task, ExecutableTaskData taskData) {
        this.task = task;
        this.taskData = taskData;
    }

    @Override
    public ProcessResult call() {
        String logMsg;
        ProcessResult result;
        // Created before the try block so the catch path can fill and send this same response,
        // keyed by execute id.
        ExecuteResponse resp = new ExecuteResponse(taskData.getExecuteId());
        String taskId = taskData.getTaskId();
        String executeId = taskData.getExecuteId();
        String batchId = taskData.getBatchId();
        // Taken once before execution; both messages report span as end minus start, so a start of
        // 1000 and an end of 1250 give 250 ms.
        long startTime = System.currentTimeMillis();
        int retryTime = taskData.getRetryTime();
        int maxRetryTime = taskData.getMaxRetryTime();
        long timeOut = taskData.getTimeOut();
        // The log path of this task, batch and execution, named in the start message.
        String logPath = LogReporter.buildLogPath(taskData.getTaskMeta());
        try {
            logMsg = String.format(
                    "task start to execute. taskId: %s, executeId: %s, batchId: %s, timeOut: %s ms, at %s retry time: " +
                            "%d, maxRetryTime: %d, logPath: %s",
                    taskId, executeId, batchId, timeOut, startTime, retryTime, maxRetryTime, logPath);
            LOG.info(logMsg);
            // Timeout and start time are set before execute, so a response sent from the catch
            // path still carries them.
            resp.setTimeout(taskData.getTimeOut());
            resp.setStartTime(startTime);
            result = task.execute(taskData);
            // A task that returns null counts as success, with a date-stamped default message.
            if (result == null) {
                result = ProcessResult.newSuccessResult();
            }

            resp.setResult(result);
            // Status 0 marks a normal return, whatever the result code; status 1 marks a Throwable
            // raised by the task.
            resp.setStatus(0);
            long endTime = System.currentTimeMillis();
            logMsg = String.format(
                    "task execute completely, result: %s . taskId: %s, executeId: %s, batchId: %s, timeOut: %s ms, " +
                            "endTime: %d, span: %d ms",
                    result.getCode(), taskId, executeId, batchId, timeOut, endTime, (endTime - startTime));
            // Only a non-null message is written to the task log; the failure path always writes
            // one.
            if (result.getResultMsg() != null) {
                LogReporter.log(taskData, result.getResultMsg());
            }
            LOG.info(logMsg);
            ExecuteFuture.received(resp);
        } catch (Throwable t) {
            LOG.error("task execute occur exception. executeId = " + executeId + ", batchId = " + batchId, t);
            resp.setStatus(1);
            resp.setThrowable(t);
            // The failure message is the current date followed by the stack trace of t; it is both
            // written to the task log and returned.
            result = ProcessResult.newFailResult(t);
            long endTime = System.currentTimeMillis();
            logMsg = String.format(
                    "task fail to execute. taskId: %s, executeId: %s, batchId: %s, timeOut: %s ms, endTime: %d, span:" +
                            " %d ms",
                    taskId, executeId, batchId, timeOut, endTime, (endTime - startTime));
            LogReporter.log(taskData, result.getResultMsg());
            LOG.info(logMsg);
            resp.setResult(result);
            ExecuteFuture.received(resp);
        }
        return result;
    }
}
