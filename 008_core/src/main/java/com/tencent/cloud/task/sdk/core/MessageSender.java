/*
 * Sends protocol messages over remoting channels. Every public send path funnels into
 * doSendMessage, which uses a 5000 ms timeout by default and splits the work by message type.
 * Plain messages go straight to Channel.send. A RouteMessage whose embedded data pack uses a
 * different serialization version than the target channel is decoded and then re-encoded for that
 * channel before it is sent. Around this core are list-based failover, fixed-count retry with a
 * growing wait, request-future registration for replies, and heartbeat construction.
 */
package com.tencent.cloud.task.sdk.core;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.exception.SerializeException;
import com.tencent.cloud.task.sdk.common.protocol.Pack;
import com.tencent.cloud.task.sdk.common.protocol.message.ClientToken;
import com.tencent.cloud.task.sdk.common.protocol.message.HeartBeatMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.common.protocol.message.RouteData;
import com.tencent.cloud.task.sdk.common.protocol.message.RouteMessage;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.exchange.DefaultFuture;
import com.tencent.cloud.task.sdk.core.remoting.exchange.Request;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.utils.ThreadUtils;
import com.tencent.cloud.task.sdk.serialize.PackMessageConverter;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers and keeps no state, so calls from different threads share nothing here
 * beyond the channels passed in.
 */
public class MessageSender {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Uses the 5000 ms default timeout.
     */
    public static void sendMessage(Channel channel, Message message) throws RemotingException {
        doSendMessage(channel, message);
    }

    public static void sendMessage(Channel channel, Message message, long sendTimeOut) throws RemotingException {
        doSendMessage(channel, message, sendTimeOut);
    }

    /**
     * send message to server
     *
     * @param channels list of available channel, if fail, then retry next channel
     * @param message  sending message pack
     * @return successfully sent channel
     */
    public static Channel sendMessage(
            List<Channel> channels,
            Message message
    ) throws RemotingException {

        // A null list is treated as a programming error. An empty list skips the loop and returns
        // null.
        if (channels == null) {
            throw new IllegalStateException("available channels == null");
        }

        Channel availableChannel = null;
        // Tries the entries in list order and stops at the first successful send. Null entries are
        // skipped without counting as a failure.
        for (int i = 0; i < channels.size(); i++) {
            try {
                availableChannel = channels.get(i);
                if (availableChannel != null) {
                    doSendMessage(availableChannel, message);
                    return availableChannel;
                }
            } catch (RemotingException t) {
                // Only a failure on the last entry is rethrown. Earlier failures are logged and
                // the next entry is tried.
                if (i == channels.size() - 1) {
                    throw t;
                } else {
                    LOG.info("send pack failed, and retry next channel. current channel: {}, errMsg: {}", availableChannel, t.getMessage());
                }
            }
        }
        // This is reached only when no send succeeded without throwing, for example when every
        // entry is null. The value is then the last entry read, which is null in that case.
        return availableChannel;
    }


    private static void doSendMessage(Channel channel, Message message) throws RemotingException {
        // 5000 ms is the default send timeout shared by all overloads that take no timeout.
        doSendMessage(channel, message, 5000L);
    }

    /**
     * A RouteMessage may need its payload re-encoded, so it takes a separate path. Every other
     * message is sent as is.
     */
    private static void doSendMessage(Channel channel, Message message, long sendTimeOut) throws RemotingException {
        // send message
        if (message instanceof RouteMessage) {
            doSendRouteMessage(channel, message, sendTimeOut);
        } else {
            performSend(channel, message, sendTimeOut);
        }
    }

    /**
     * Serialize the message by the format of versions, compatible with different versions.
     */
    private static void doSendRouteMessage(Channel channel, Message message, long sendTimeOut) throws RemotingException {
        // The target channel's URL decides which serialization version the embedded payload must
        // use.
        NodeURL nodeURL = channel.getURL();
        // RouteMessage 数据
        RouteMessage routeMessage = (RouteMessage) message;
        RouteData routeData = routeMessage.getRouteData();
        // 抽出data为pack消息
        Pack dataPack = new Pack();
        dataPack.toSelf(routeData.getData());
        // When the channel's URL has no serialization id, version 1 is assumed.
        Byte serializationId = nodeURL.getSerializationId();
        if (serializationId == null) {
            serializationId = 1;
        }
        // 判断data消息是否需要序列化
        if (dataPack.getHeader().getVersion() != serializationId.byteValue()) {

            // The versions differ, so the payload is decoded with its own version. For example, a
            // pack with header version 2 sent to a channel with id 1 is decoded as version 2, then
            // re-encoded by sendRouteMessage using the channel's URL.
            Message nestedMessage = null;
            try {
                NodeURL nestedNodeUrl = new NodeURL();
                nestedNodeUrl.setIfNullSerializationId(dataPack.getHeader().getVersion());
                // The pack's own command is passed along so the converter can choose the message
                // type. Any decode failure is logged and rethrown as SerializeException.
                nestedMessage = PackMessageConverter.toMessage(nestedNodeUrl, dataPack, dataPack.getHeader().getCmd());
            } catch (Throwable t) {
                LOG.error(t.getMessage(), t);
                throw new SerializeException(t.getMessage(), t);
            }

            // send data message again
            sendRouteMessage(channel, routeMessage, routeData.getClientIds(), nestedMessage, sendTimeOut);
        } else {
            performSend(channel, routeMessage, sendTimeOut);
        }
    }

    /**
     * This is the single point where bytes leave through the channel. Both plain and route paths
     * end here.
     */
    private static void performSend(Channel channel, Message message, long sendTimeOut) throws RemotingException {
        // send msg to channel
        channel.send(message, sendTimeOut);
    }

    private static void doSendRouteMessage(Channel channel, Message message) throws RemotingException {
        doSendRouteMessage(channel, message, 5000L);
    }

    /**
     * Uses a 5000 ms send timeout and a 1000 ms base retry interval.
     */
    public static void sendMessageWithRetry(Channel channel, Message message) throws RemotingException {
        sendMessageWithRetry(channel, message, 5000L, 1000L);
    }

    /**
     * Keeps the 5000 ms send timeout and takes the base interval from the caller.
     */
    public static void sendMessageWithRetry(Channel channel, Message message, long retryIntervalMs) throws RemotingException {
        sendMessageWithRetry(channel, message, 5000L, retryIntervalMs);
    }

    public static void sendMessageWithRetry(Channel channel, Message message, long sendTimeOut, long retryIntervalMs) throws RemotingException {
        // Up to 4 attempts. A disconnected channel counts as a failed attempt, so when the channel
        // stays disconnected the fourth failure is thrown.
        for (int i = 0; i < 4; i++) {
            try {
                if (channel.isConnected()) {
                    doSendMessage(channel, message, sendTimeOut);
                    return;
                }
                throw new RemotingException(channel, "channel is disconnected: " + channel);
            } catch (RemotingException e) {
                // The wait grows linearly with the attempt index. With a 1000 ms interval the
                // waits are 1000, 2000 and 3000 ms, so the fourth failure is thrown after about 6
                // s of waiting plus the send time.
                if (i == 3) {
                    throw e;
                } else {
                    // waiting and try next
                    ThreadUtils.waitMs((i + 1) * retryIntervalMs);
                }
            }
        }
    }

    public static DefaultFuture syncSendMessage(Channel channel, Message message) throws RemotingException {
        return syncSendMessage(channel, message, 5000L);
    }

    /**
     * Callers wait on the returned future for the reply. A send failure is thrown here, and the
     * future already registered is left as it is.
     */
    public static DefaultFuture syncSendMessage(Channel channel, Message message, long timeMs) throws RemotingException {
        // The future is registered before the send, keyed by the message's seq id, so even a very
        // fast reply finds it.
        DefaultFuture future = DefaultFuture.newFuture(channel, new Request(message.getSeqId()));
        doSendMessage(channel, message, timeMs);
        return future;
    }

    /**
     * send message to server
     *
     * @param channel       sending channel
     * @param clientIds     sending clientIds list
     * @param nestedMessage nested message
     */

    private static Channel sendRouteMessage(
            Channel channel,
            RouteMessage routeMessage,
            List<String> clientIds,
            Message nestedMessage,
            long sendTimeOut) throws RemotingException {

        // Unlike the list overload, a null single channel is rejected outright.
        if (channel == null) {
            throw new IllegalStateException("available channels == null");
        }

        // A fresh RouteData keeps the caller's client ids but replaces the payload bytes.
        RouteData routeData = new RouteData();
        routeData.setClientIds(clientIds);
        // Encodes the nested message with the target channel's URL, so the payload matches the
        // version that channel expects.
        routeData.setData(PackMessageConverter.toPack(channel.getURL(), nestedMessage).toBytes());

        // This mutates the caller's RouteMessage in place. After the call it carries the
        // re-encoded payload.
        routeMessage.setRouteData(routeData);

        performSend(channel, routeMessage, sendTimeOut);
        return channel;
    }

    /**
     * Has the same failover rules as the list-based sendMessage. Each attempt rebuilds the route
     * data for that channel and uses the 5000 ms timeout.
     */
    public static Channel sendRouteMessage(
            List<Channel> channels,
            RouteMessage routeMessage,
            List<String> clientIds,
            Message nestedMessage
    ) throws RemotingException {

        if (channels == null) {
            throw new IllegalStateException("available channels == null");
        }

        Channel availableChannel = null;
        // A failure before the last entry is logged and the next entry is tried. A later null
        // entry makes the method return null.
        for (int i = 0; i < channels.size(); i++) {
            try {
                availableChannel = channels.get(i);
                if (availableChannel != null) {
                    sendRouteMessage(availableChannel, routeMessage, clientIds, nestedMessage, 5000L);
                    return availableChannel;
                }
            } catch (RemotingException t) {
                if (i == channels.size() - 1) {
                    throw t;
                } else {
                    LOG.info("send pack failed, and retry next channel. current channel: {}, errMsg: {}", availableChannel, t.getMessage());
                }
            }
        }
        return availableChannel;
    }

    /**
     * Builds the heartbeat from the token and device id held in the given URL.
     */
    public static void sendHeartBeat(Channel channel, NodeURL url) throws RemotingException {
        HeartBeatMessage heartBeatMessage = new HeartBeatMessage();
        ClientToken clientToken = new ClientToken();
        clientToken.setToken(url.getToken());
        clientToken.setDeviceId(url.getDeviceId());
        // Each heartbeat gets a random UUID as its id. It is sent with the channel's own send, not
        // with a timeout overload.
        heartBeatMessage.setId(UUID.randomUUID().toString());
        heartBeatMessage.setToken(clientToken);
        // The future is registered before sending so the heartbeat reply can be matched by seq id.
        DefaultFuture.newFuture(channel, new Request(heartBeatMessage.getSeqId()));
        channel.send(heartBeatMessage);
    }
}
