package com.tencent.cloud.task.sdk.core.remoting.spi;

/**
 * 针对消息发送失败的情况实现的重试
 */
public interface RetryCallback {
}
