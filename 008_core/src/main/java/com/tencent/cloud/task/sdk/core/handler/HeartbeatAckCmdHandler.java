/*
 * Turns a heartbeat ack from the server into a successful Response, with status 0 and the ack as
 * its result. It hands that Response to DefaultFuture.received, using the ack's sequence id as the
 * Response id.
 */
package com.tencent.cloud.task.sdk.core.handler;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.protocol.message.HeartBeatAckMessage;
import com.tencent.cloud.task.sdk.core.remoting.exchange.DefaultFuture;
import com.tencent.cloud.task.sdk.core.remoting.exchange.Response;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理服务端返回的心跳应答
 */
public class HeartbeatAckCmdHandler extends ClientCmdHandler<HeartBeatAckMessage> {

	private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public HeartbeatAckCmdHandler(NodeURL nodeURL) {
		super(nodeURL);
	}

	@Override
	public void invoke(Channel channel, HeartBeatAckMessage ackMessage) {
		Response response = new Response();
		response.setmId(ackMessage.getSeqId());
		if (LOG.isDebugEnabled()) {
			LOG.debug("client receive ack message: {}", ackMessage);
		}
		response.setResult(ackMessage);
		// Refills the channel's heartbeat budget to 3, so ClientChannelHandler's idle countdown
		// restarts after each answered heartbeat.
		channel.setAttribute("heartMaxFailRetry", 3);
		response.setStatus(0);
		DefaultFuture.received(response);
	}
}
