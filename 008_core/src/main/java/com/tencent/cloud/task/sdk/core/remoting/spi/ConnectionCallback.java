/*
 * Receives the Channel when its connection is established and when it is lost; either hook may
 * throw any Exception.
 */
package com.tencent.cloud.task.sdk.core.remoting.spi;

public interface ConnectionCallback {

    void onConnected(com.tencent.cloud.task.sdk.core.remoting.spi.Channel channel) throws Exception;

    void onDisConnected(com.tencent.cloud.task.sdk.core.remoting.spi.Channel channel) throws Exception;
}
