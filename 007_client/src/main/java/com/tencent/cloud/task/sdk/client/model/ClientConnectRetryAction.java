/*
 * Wraps one attempt to open a TCP connection to the task server as a RetryAction: each invoke
 * builds a fresh NettyClient for the stored address and handler and connects it, letting any
 * failure propagate to the caller.
 */
package com.tencent.cloud.task.sdk.client.model;

import com.tencent.cloud.task.sdk.core.NettyClient;
import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.common.RetryAction;
import com.tencent.cloud.task.sdk.core.handler.ClientChannelHandler;

public class ClientConnectRetryAction implements RetryAction {

    private final NodeURL url;

    private final ClientChannelHandler clientChannelHandler;

    public ClientConnectRetryAction(NodeURL url, ClientChannelHandler clientChannelHandler) {
        this.url = url;
        this.clientChannelHandler = clientChannelHandler;
    }

    @Override
    public NettyClient invoke() throws Throwable {
        NettyClient nettyClient = new NettyClient(url, clientChannelHandler);
        nettyClient.connect();
        return nettyClient;
    }

    public String errorMessage() {
        return String.format("establish tcp connection to task server failed. remoteIp: %s, remotePort: %d", url.getIp(),
                url.getPort());
    }
}
