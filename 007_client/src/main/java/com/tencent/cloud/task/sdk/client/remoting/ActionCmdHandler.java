/*
 * Handles an action command from the server. It first acknowledges the command on the same
 * channel, echoing the command's id, sequence id, task meta and command value with a success
 * result. When the command value is 0, it looks up the running execution by execute id in
 * ExecuteFuture's shared registry and asks it to cancel. The cancel outcome, or a failed result
 * when no entry is registered, goes back to the server as a report message that carries the
 * execution's local log. A report that fails to send is handed to the channel retrier.
 */
package com.tencent.cloud.task.sdk.client.remoting;

import com.tencent.cloud.task.sdk.core.MessageSender;
import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.handler.ClientCmdHandler;
import com.tencent.cloud.task.sdk.common.protocol.message.ActionCmdAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.ActionCmdMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.ReportMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.Result;
import com.tencent.cloud.task.sdk.common.protocol.message.TaskExecuteMeta;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.remoting.support.ChannelEventRetrier;
import com.tencent.cloud.task.sdk.core.remoting.support.ChannelRetryMessage;
import com.tencent.cloud.task.sdk.core.utils.ExecuteLogUtil;
import com.tencent.cloud.task.sdk.client.LogReporter;
import com.tencent.cloud.task.sdk.client.model.TerminateResult;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionCmdHandler extends ClientCmdHandler<ActionCmdMessage> {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public ActionCmdHandler(NodeURL nodeURL) {
        super(nodeURL);
    }

    @Override
    public void invoke(Channel channel, ActionCmdMessage cmdMessage) {
        long seqId = cmdMessage.getSeqId();
        if (LOG.isInfoEnabled()) {
            LOG.info("client <- server receive action message: {}", cmdMessage);
        }
        TaskExecuteMeta taskExecuteMeta = cmdMessage.getTaskMeta();
        // An ack failure is only logged, so termination is still attempted even if the server
        // never gets the ack.
        try {
            ActionCmdAckMessage cmdAckMessage = new ActionCmdAckMessage();
            cmdAckMessage.setTaskMeta(cmdMessage.getTaskMeta());
            cmdAckMessage.setId(cmdMessage.getId());
            // The ack always carries a success result and is sent before any cancel is tried, so
            // it confirms receipt of the command, not the outcome of the termination.
            cmdAckMessage.setResult(Result.newSuccessResult());
            cmdAckMessage.setSeqId(seqId);
            cmdAckMessage.setToken(getToken());
            cmdAckMessage.setCmdValue(cmdMessage.getCmdValue());
            MessageSender.sendMessage(channel, cmdAckMessage);
            if (LOG.isDebugEnabled()) {
                LOG.debug("client -> server send action ack message: {}", cmdAckMessage);
            }
        } catch (Throwable t) {
            LOG.error("client -> server send action ack message failed.  taskMeta: " + taskExecuteMeta, t);
        }
        // command value 0: terminate the task execution
        if (cmdMessage.getCmdValue() == 0) {
            // Null here means no entry is registered under this execute id. Entries are removed
            // once a response arrives or the timeout scanner fires.
            ExecuteFuture executeFuture = ExecuteFuture.getExecuteFuture(taskExecuteMeta.getExecuteId());
            if (executeFuture != null) {
                // The callback runs inside ExecuteFuture.cancel while that entry's lock is held,
                // so the report is sent on this handler's thread.
                executeFuture.cancel(cancelResult -> reportTerminateResult(channel, taskExecuteMeta, cancelResult));
            } else {
                String msg = String.format("task execution terminate failed, Cause by task execution isDone or timeOut. executeId: %s, batchId: %s, taskId: %s",
                    taskExecuteMeta.getExecuteId(), taskExecuteMeta.getBatchId(), taskExecuteMeta.getTaskId());
                LOG.info(msg);
                reportTerminateResult(channel, taskExecuteMeta, TerminateResult.newTerminateFailedResult(msg));
            }
        }
    }

    /**
     * Builds a report with a fresh random id, sets its state from the termination code, attaches
     * the execution's log read from its log path, and makes one send attempt.
     */
    private void reportTerminateResult(Channel channel, TaskExecuteMeta taskExecuteMeta, TerminateResult terminateResult) {
        ReportMessage reportMessage = new ReportMessage();
        reportMessage.setId(UUID.randomUUID().toString());
        reportMessage.setTaskMeta(taskExecuteMeta);
        // Only TERMINATE_SUCCESS gives state 4; every other code, including a missing execution,
        // gives state 0.
        if (terminateResult.getCode() == TerminateResult.TERMINATE_SUCCESS) {
            reportMessage.setTaskState(4);
        } else {
            reportMessage.setTaskState(0);
        }
        String path = LogReporter.buildLogPath(taskExecuteMeta);
        String log = LogReporter.readLog(path);
        // The log text is compressed and encoded before it is attached, the same way it is on the
        // report path in TaskReceivedCmdHandler.
        reportMessage.setExecuteLog(ExecuteLogUtil.compressAndEncode(log));
        try {
            MessageSender.sendMessage(channel, reportMessage);
        } catch (Throwable t) {
            LOG.warn("report cancel result failed, add channelRetryEvent, msgId: " + reportMessage.getId() + ", errorMsg: {}", t.getMessage());
            // The retry resends the same report and is keyed by the report id.
            final ChannelRetryMessage msg = new ChannelRetryMessage(reportMessage.getId(), 1, reportMessage, 2 * 1000L);
            // The supplier returns a one-element list holding only the channel the command arrived
            // on, so any retry goes back over that same channel.
            ChannelEventRetrier.addChannelRetryEvent(() -> {
                List<Channel> channels = new ArrayList<>();
                channels.add(channel);
                return channels;
            }, msg);
        }
    }
}
