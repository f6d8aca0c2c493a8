/*
 * Holds one message to send again, with an id, the number of attempts made so far and the delay
 * before the next. All fields are final.
 */
package com.tencent.cloud.task.sdk.core.remoting.support;

import com.tencent.cloud.task.sdk.common.protocol.message.Message;

/**
 * A message to send again after a delay; retryTime counts the attempts made so far.
 */
public class ChannelRetryMessage {

    private final String id;

    private final int retryTime;

    private final Message message;

    private final long delayTime;

    /**
     * delayMs is stored as delayTime and is returned boxed as a Long by getDelayTime.
     */
    public ChannelRetryMessage(String id, int retryTime, Message message, long delayMs) {
        this.id = id;
        this.retryTime = retryTime;
        this.message = message;
        this.delayTime = delayMs;
    }

    public String getId() {
        return id;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public Message getMessage() {
        return message;
    }

    public Long getDelayTime() {
        return delayTime;
    }
}
