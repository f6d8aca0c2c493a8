/*
 * Handles client connection events and routes incoming messages to command handlers. The channel
 * attribute heartMaxFailRetry counts the heartbeats still allowed without an answer. The connected
 * event sets it to 3, each idle event spends one while sending a heartbeat through MessageSender,
 * and HeartbeatAckCmdHandler sets it back to 3 when an ack arrives. Incoming Messages are
 * dispatched by command type through CmdHandlerFactory, which falls back to the default handler.
 */
package com.tencent.cloud.task.sdk.core.handler;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.CmdType;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.core.MessageSender;
import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.exchange.Response;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端默认通道事件处理类
 */
public class ClientChannelHandler implements ChannelEventHandler {
	private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final NodeURL url;

	public ClientChannelHandler(NodeURL url) {
		this.url = url;
	}

	@Override
	public void connected(Channel channel) {
		// Starts the heartbeat budget at three; IdleStateTrigger also creates it with 3 if this
		// step was skipped.
		channel.setAttribute("heartMaxFailRetry", 3);
	}

	@Override
	public void disconnected(Channel channel) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("close channel:{}", channel);
		}
		channel.close();
	}

	@Override
	public void send(Channel channel, Object message) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("send pack to remote channel:{}, message: {} ", channel, message);
		}
	}

	@Override
	public void received(Channel channel, Object message) throws RemotingException {
		// Response objects are only logged at error level and then dropped; any other object that
		// is not a Message fails the cast below with ClassCastException.
		if (message instanceof Response) {
			LOG.error(message.toString());
			return; // response处理不针对Message
		}

		Message msg = (Message) message;
		// A null command type makes getCmdHandler return null, so such a message also ends in
		// NullPointerException.
		CmdType cmdType = msg.getCmdType();
		// A command type with no registered handler goes to the default handler; with neither,
		// this throws NullPointerException.
		CmdHandlerFactory.getCmdHandler(cmdType, true).invoke(channel, msg);
	}

	@Override
	public void IdleStateTrigger(Channel channel, ChannelState channelState) throws RemotingException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("channel " + channel + " trigger idle state: " + channelState);
		}

		// Every idle kind counts the same; channelState is only logged. Starting from 3, three
		// idle events send heartbeats and leave 2, 1 and then 0, and a fourth idle event with no
		// ack in between closes the channel.
		Object retries = channel.getAttribute("heartMaxFailRetry");
		if (retries == null) {
			retries = 3;
			channel.setAttribute("heartMaxFailRetry", retries);
		}
		int retriesLeft = (Integer) retries;
		if (retriesLeft < 1) {
			channel.close();
		} else {
			channel.setAttribute("heartMaxFailRetry", retriesLeft - 1);
			MessageSender.sendHeartBeat(channel, url);
		}
	}

	@Override
	public void caught(Channel channel, Throwable cause) {
		LOG.error("channel " + channel + " occur uncaught exception: ", cause);
	}
}
