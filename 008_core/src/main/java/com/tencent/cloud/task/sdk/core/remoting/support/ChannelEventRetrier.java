/*
 * Holds one shared delay timer for channel retry tasks and starts it on the first added event
 * rather than when the class loads.
 */
package com.tencent.cloud.task.sdk.core.remoting.support;

import com.tencent.cloud.task.sdk.core.remoting.spi.AcquireChannel;
import com.tencent.cloud.task.sdk.core.timer.DelayQueueTimer;

/**
 * 通道事件重试
 * 每次重试都会重新尝试把消息发送出去，重试间隔逐次递增
 */
public class ChannelEventRetrier {

    private static final DelayQueueTimer<ChannelEventRetryTask> retryDelayTimer = new DelayQueueTimer<>("retry", 50);

    private ChannelEventRetrier () {}

    public static void addChannelRetryEvent(AcquireChannel acquireChannel, ChannelRetryMessage retryMessage) {
        if (!retryDelayTimer.isStarted()) {
            retryDelayTimer.start();
        }
        // Each retry message is wrapped in a task whose delay and id come from that message.
        retryDelayTimer.add(new ChannelEventRetryTask(retryMessage, acquireChannel));
    }
}
