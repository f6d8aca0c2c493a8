/*
 * Builds one report per finished execution from the task's meta, the result code and the task's
 * stored log, and sends it on the channel the callback was made with. On a send failure the same
 * message is queued for retry, bound to that channel alone.
 */
package com.tencent.cloud.task.sdk.client.remoting.support;

import com.tencent.cloud.task.sdk.client.LogReporter;
import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.model.ExecuteResponse;
import com.tencent.cloud.task.sdk.client.spi.FutureCallback;
import com.tencent.cloud.task.sdk.common.protocol.message.ReportMessage;
import com.tencent.cloud.task.sdk.core.MessageSender;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.remoting.support.ChannelEventRetrier;
import com.tencent.cloud.task.sdk.core.remoting.support.ChannelRetryMessage;
import com.tencent.cloud.task.sdk.core.utils.ExecuteLogUtil;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports a finished execution to the server over the channel its task came on: the result code
 * as task state (1 success, 2 failed, 3 timed out, 4 terminated) and the task log, compressed and
 * encoded. A report that cannot be sent goes to the channel retry queue.
 */
public class ExecuteFutureCallback implements FutureCallback {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final ThreadPoolExecutor executor;

    private final Channel channel;

    private final ExecutableTaskData taskData;

    public ExecuteFutureCallback(ThreadPoolExecutor executor, Channel channel, ExecutableTaskData taskData) {
        this.executor = executor;
        this.channel = channel;
        this.taskData = taskData;
    }

    @Override
    public void invoke(ExecuteResponse response) {
        ReportMessage reportMessage = new ReportMessage();
        // A fresh id per report; the retry message reuses it, so the warning and the retry share
        // one id.
        reportMessage.setId(UUID.randomUUID().toString());
        reportMessage.setTaskMeta(taskData.getTaskMeta());
        // The response must carry a result, since its code is read without a null check.
        reportMessage.setTaskState(response.getResult().getCode());
        // The log is read back through LogReporter for this task data, then compressed and encoded
        // before it goes into the message.
        reportMessage.setExecuteLog(ExecuteLogUtil.compressAndEncode(LogReporter.readLog(taskData)));
        try {
            MessageSender.sendMessage(channel, reportMessage);
        } catch (Throwable t) {
            // Throwable is caught so no send failure escapes the callback; each one becomes a
            // retry instead.
            LOG.warn("report task result failed, add channelRetryEvent, msgId: " + reportMessage.getId() + ", errorMsg: {}", t.getMessage());
            ChannelRetryMessage msg = new ChannelRetryMessage(reportMessage.getId(), 1, reportMessage, 2 * 1000L);
            // The supplier hands back a new list holding only the original channel.
            ChannelEventRetrier.addChannelRetryEvent(() -> {
                List<Channel> channels = new ArrayList<>();
                channels.add(channel);
                return channels;
            }, msg);
        }
    }
}
