/*
 * Handles a task pushed by the server. It acknowledges the push with retries, copies the message
 * into an ExecutableTaskData, creates the task through the factory, and runs it on the executor.
 * Before the task runs it is registered in ExecuteFuture, so its response or a timeout is routed
 * to an ExecuteFutureCallback bound to the same executor and channel. If the task type is unknown
 * or the factory throws, nothing runs and a report with state 2 is sent instead.
 */
package com.tencent.cloud.task.sdk.client.remoting;

import com.tencent.cloud.task.sdk.core.MessageSender;
import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.handler.ClientCmdHandler;
import com.tencent.cloud.task.sdk.common.protocol.message.PushTaskAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.PushTaskMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.ReportMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.Result;
import com.tencent.cloud.task.sdk.common.protocol.message.TaskExecuteMeta;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.utils.ExecuteLogUtil;
import com.tencent.cloud.task.sdk.client.constants.TaskType;
import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.model.ExecutableThread;
import com.tencent.cloud.task.sdk.client.model.ProcessResult;
import com.tencent.cloud.task.sdk.client.remoting.support.ExecuteFutureCallback;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTask;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTaskFactory;
import com.tencent.cloud.task.sdk.client.spi.FutureCallback;
import com.tencent.cloud.task.sdk.client.utils.ExceptionUtil;

import java.lang.invoke.MethodHandles;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskReceivedCmdHandler extends ClientCmdHandler<PushTaskMessage> {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final ExecutableTaskFactory taskFactory;

    /**
     * Runs the tasks and is also handed to each ExecuteFutureCallback.
     */
    private final ThreadPoolExecutor executor;

    public TaskReceivedCmdHandler(NodeURL nodeURL) {
        super(nodeURL);
        // Both attributes are read once, here, so they must already be present on the node URL
        // when the handler is built.
        executor = nodeURL.getAttribute("task.thread.executor");
        taskFactory = nodeURL.getAttribute("task.generate.factory");
    }

    @Override
    public void invoke(Channel channel, PushTaskMessage pushTaskMessage) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("client <- server receive server push data message: {}", pushTaskMessage);
        }
        TaskExecuteMeta taskExecuteMeta = pushTaskMessage.getTaskMeta();
        String executeId = taskExecuteMeta.getExecuteId();
        String batchId = taskExecuteMeta.getBatchId();
        String taskId = taskExecuteMeta.getTaskId();
        // ack
        PushTaskAckMessage ackMessage = new PushTaskAckMessage();
        ackMessage.setTaskMeta(taskExecuteMeta);
        ackMessage.setId(pushTaskMessage.getId());
        ackMessage.setResult(Result.newSuccessResult());
        ackMessage.setSeqId(pushTaskMessage.getSeqId());
        ackMessage.setToken(getToken());
        // A failed ack is only logged, and the task still runs. The server may therefore get a
        // result for a push it never saw acknowledged.
        try {
            // ack to server
            MessageSender.sendMessageWithRetry(channel, ackMessage);
        } catch (RemotingException e) {
            LOG.error("client -> server fail to response ack to server. executeId: {}, batchId: {}, taskId: {}, error: {}",
                executeId, batchId, taskId, e.getMessage());
        }
        ExecutableTaskData taskData = new ExecutableTaskData();
        taskData.setTaskContent(pushTaskMessage.getTaskContent());
        taskData.setTaskMeta(pushTaskMessage.getTaskMeta());
        taskData.setTimeOut(pushTaskMessage.getTimeOut());
        taskData.setTaskType(pushTaskMessage.getTaskType());
        taskData.setRetryTime(pushTaskMessage.getRetryTime());
        taskData.setMaxRetryTime(pushTaskMessage.getMaxRetryTime());
        // report sent when the task cannot be started
        ReportMessage reportMessage = new ReportMessage();
        reportMessage.setTaskMeta(taskExecuteMeta);
        reportMessage.setId(UUID.randomUUID().toString());

        String taskType = taskData.getTaskType();
        // An unknown type is rejected before the factory is called. Its log text is sent
        // uncompressed, unlike the factory-failure path below.
        if (TaskType.getTaskType(taskType) == null) {
            reportMessage.setTaskState(2);
            reportMessage.setExecuteLog("Task Type '" + taskType + "' Not Support by SDK Version: " + getNodeURL().getAttribute("clientVersion"));
            reportState(channel, reportMessage);
            return;
        }
        ExecutableTask task = null;
        try {
            task = taskFactory.newExecutableTask(taskData);
        } catch (Throwable t) {
            LOG.error("generate new ExecutableTask instance occur exception. taskName: " + taskData.getTaskContent(), t);
            // The full stack trace is sent as the execute log, compressed and encoded like a
            // normal task log.
            String errorMsg = ExceptionUtil.getStackTrace(t);
            errorMsg = ExecuteLogUtil.compressAndEncode(errorMsg);
            reportMessage.setTaskState(2);
            reportMessage.setExecuteLog(errorMsg);
            reportState(channel, reportMessage);
            return;
        }

        ExecutableThread executableThread = new ExecutableThread(task, taskData);
        // registered before the task starts, so that a task finishing at once still finds its future
        FutureTask<ProcessResult> future = new FutureTask<>(executableThread);
        // The callback captures the channel the push arrived on, so the result is reported over
        // that channel.
        FutureCallback futureCallback = new ExecuteFutureCallback(executor, channel, taskData);
        TaskExecuteFuture taskExecuteFuture = new TaskExecuteFuture(future, futureCallback, taskData);
        // Because ExecuteFuture stamps its start time at registration, the time a task spends
        // waiting in the executor queue counts toward this timeout.
        long timeOut = pushTaskMessage.getTimeOut();
        ExecuteFuture.newFuture(executeId, timeOut, taskExecuteFuture, task);
        // submit task to thread
        executor.execute(future);
    }

    /**
     * Makes a single send attempt and, on any failure, hands the report to addChannelRetryEvent
     * with the same channel.
     */
    private void reportState(Channel channel, ReportMessage reportMessage) {
        try {
            MessageSender.sendMessage(channel, reportMessage);
        } catch (Throwable e) {
            LOG.warn("send task report ack failed. add to retry queue. error: {}", e.getMessage());
            addChannelRetryEvent(channel, reportMessage);
        }
    }
}
