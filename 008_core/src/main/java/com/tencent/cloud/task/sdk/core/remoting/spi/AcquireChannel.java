package com.tencent.cloud.task.sdk.core.remoting.spi;

import java.util.List;

/**
 * ChannelEventRetryTask calls this on every run, so each retry sees the current channels.
 */
public interface AcquireChannel {

    /**
     * Get all channels.
     * @return the channels
     */
    List<Channel> getChannels();

}
