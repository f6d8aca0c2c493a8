/*
 * Turns a registry ack into a Response for DefaultFuture.received, with the ack's sequence id as
 * its id, the ack as its result and status 0. This is the same shape the heartbeat ack handler
 * builds.
 */
package com.tencent.cloud.task.sdk.core.handler;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.protocol.message.RegistryAckMessage;
import com.tencent.cloud.task.sdk.core.remoting.exchange.DefaultFuture;
import com.tencent.cloud.task.sdk.core.remoting.exchange.Response;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryAckCmdHandler extends ClientCmdHandler<RegistryAckMessage> {

    private static final Logger LOG = LoggerFactory.getLogger(RegistryAckCmdHandler.class);

    public RegistryAckCmdHandler(NodeURL nodeURL) {
        super(nodeURL);
    }

    @Override
    public void invoke(Channel channel, RegistryAckMessage ackMessage) {
        Response response = new Response();
        // Unlike the heartbeat ack handler, this leaves the channel's heartMaxFailRetry counter
        // untouched.
        response.setmId(ackMessage.getSeqId());
        if(LOG.isDebugEnabled()) {
            LOG.debug("receive registry ack message: {}", ackMessage);
        }
        response.setResult(ackMessage);
        response.setStatus(0);
        DefaultFuture.received(response);
    }

}
