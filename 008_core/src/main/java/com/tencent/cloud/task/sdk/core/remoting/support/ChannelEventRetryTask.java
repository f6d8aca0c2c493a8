/*
 * Runs one delayed resend of a failed channel message and, if it fails again, schedules the next
 * attempt through ChannelEventRetrier. Channels are fetched from AcquireChannel only when the task
 * runs, so an attempt can use connections that appeared after the original failure. Each follow-up
 * carries an incremented retry count and a delay of retryCount * 2000 ms, and the chain ends once
 * the count reaches MAX_RETRY_TIME.
 */
package com.tencent.cloud.task.sdk.core.remoting.support;

import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.core.MessageSender;
import com.tencent.cloud.task.sdk.core.remoting.spi.AcquireChannel;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.timer.DelayTask;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelEventRetryTask extends DelayTask<ChannelRetryMessage> {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    // 延迟到run的时候再获取channel
    private final AcquireChannel acquireChannel;

    // 最大重试次数
    private static final int MAX_RETRY_TIME = 3;

    ChannelEventRetryTask(ChannelRetryMessage retryMessage, AcquireChannel acquireChannel) {
        // id重用retryId
        super(retryMessage.getId(),
                retryMessage.getDelayTime(), retryMessage);
        if (acquireChannel == null) {
            throw new IllegalArgumentException("ChannelEventRetryTask acquireChannel == null");
        }
        this.acquireChannel = acquireChannel;
    }

    @Override
    public void run() {
        ChannelRetryMessage channelRetryMessage = getTaskMessage();
        if (channelRetryMessage == null) {
            LOG.warn("channel retry event message == null");
            return;
        }
        // 本次是第几次重试
        int retryTime = channelRetryMessage.getRetryTime();
        // 所有重试是否已经完成
        if (retryTime > MAX_RETRY_TIME) {
            return;
        }

        String msgId = channelRetryMessage.getId();
        Message retryMessage = channelRetryMessage.getMessage();
        int cmd = retryMessage.getCmdType().getCmd();
        boolean tryNext = false;

        // A null or empty channel list counts as a failed attempt, so no send happens but a retry
        // is still scheduled.
        if (acquireChannel.getChannels() != null && acquireChannel.getChannels().size() != 0) {
            List<Channel> channels = acquireChannel.getChannels();
            try {
                MessageSender.sendMessage(channels, retryMessage);
            } catch (Throwable t) {
                // On the final allowed attempt a send failure is logged as final and not
                // rescheduled.
                if (retryTime == MAX_RETRY_TIME) {
                    LOG.error("channel event finally failed after retry " + MAX_RETRY_TIME + " times. msgId: "
                                    + msgId + ", message: " + retryMessage, t);
                } else {
                    tryNext = true;
                }
            }
        } else {
            LOG.error("channel event retry failed. retryTime: {}, " +
                    "caused by channel == null. msgId: {}, cmd: {}", retryTime, msgId, cmd);
            tryNext = true;
        }

        // Example: a failure at retryTime 1 schedules retry 2 after 4000 ms, at retryTime 2
        // schedules retry 3 after 6000 ms, and at retryTime 3 schedules nothing.
        if (tryNext && retryTime < MAX_RETRY_TIME) {
            retryTime ++;
            // 下一次的重试次数
            int nextRetryTime = retryTime;
            // 拿到下一次的延迟时间（随重试次数线性增长）
            long nextDelayTime = nextRetryTime * 1000L * 2;
            LOG.warn("channel event failed at the " + retryTime + " retry time. next retry will execute " +
                    "after " + nextDelayTime + " ms. msgId: {}, message: {}", msgId, retryMessage);
            // 下一次重试
            ChannelRetryMessage nextRetryMessage = new ChannelRetryMessage(msgId, nextRetryTime,
                            channelRetryMessage.getMessage(), nextDelayTime);
            ChannelEventRetrier.addChannelRetryEvent(acquireChannel, nextRetryMessage);
        }
    }


}
