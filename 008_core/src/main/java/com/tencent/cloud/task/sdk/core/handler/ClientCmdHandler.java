/*
 * Base class for client command handlers. It keeps the node URL and a ClientToken built from that
 * URL's token and device id, and it can queue a message for retry on one channel through
 * ChannelEventRetrier.
 */
package com.tencent.cloud.task.sdk.core.handler;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.protocol.message.ClientToken;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.remoting.support.ChannelEventRetrier;
import com.tencent.cloud.task.sdk.core.remoting.support.ChannelRetryMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class ClientCmdHandler<T extends Message> extends AbstractCmdHandler<T>{

    private final ClientToken token;

    private NodeURL nodeURL;

    public ClientCmdHandler(NodeURL nodeURL) {
        if (nodeURL == null) {
            throw new IllegalArgumentException("node url == null");
        }
        this.nodeURL = nodeURL;
        // The token is filled once here; setNodeURL later replaces the URL but leaves this token
        // as it was.
        token = new ClientToken();
        token.setToken(nodeURL.getToken());
        token.setDeviceId(nodeURL.getDeviceId());
    }

    protected ClientToken getToken() {
        return token;
    }

    public NodeURL getNodeURL() {
        return nodeURL;
    }

    public void setNodeURL(NodeURL nodeURL) {
        this.nodeURL = nodeURL;
    }

    protected void addChannelRetryEvent(Channel channel, Message message) {
        // Each call makes a fresh random key, so queuing the same message twice creates two
        // separate retry events.
        String key = UUID.randomUUID().toString();
        ChannelRetryMessage retryMessage = new ChannelRetryMessage(key, 1, message, 2000L);
        // Each time it is called, the supplier builds a new one-element list that holds only the
        // given channel.
        ChannelEventRetrier.addChannelRetryEvent(() -> {
            List<Channel> channelList = new ArrayList<>();
            channelList.add(channel);
            return channelList;
        }, retryMessage);
    }
}
