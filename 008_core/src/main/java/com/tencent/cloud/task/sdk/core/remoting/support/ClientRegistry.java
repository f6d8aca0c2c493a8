/*
 * Registers the client with the server whenever a channel connects, by sending a RegistryMessage
 * with device id, token, group id and SDK version and waiting for the synchronous reply. On
 * failure the NodeURL's FaultType picks the recovery: FAILFAST rethrows as RemotingException,
 * FAILOVER retries on a new thread, and FAILTIME hands retries to RetryUtil with a limit of 3 and
 * a 2000 ms interval on the calling thread. Any other fault type swallows the failure and
 * onConnected returns normally. Disconnection and successful registration are only logged.
 */
package com.tencent.cloud.task.sdk.core.remoting.support;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.FaultType;
import com.tencent.cloud.task.sdk.common.protocol.message.ClientToken;
import com.tencent.cloud.task.sdk.common.protocol.message.RegistryMessage;
import com.tencent.cloud.task.sdk.core.MessageSender;
import com.tencent.cloud.task.sdk.core.common.RetryAction;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.remoting.spi.ConnectionCallback;
import com.tencent.cloud.task.sdk.core.utils.RetryUtil;

import java.lang.invoke.MethodHandles;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientRegistry implements ConnectionCallback {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Supplies both the registration identity and the FaultType, and is shared with every retry
     * action.
     */
    private final NodeURL url;

    public ClientRegistry(NodeURL url) {
        this.url = url;
    }

    @Override
    public void onConnected(Channel channel) throws Exception {
        FaultType type = url.getFaultType();
        // 异常重试处理
        // failfast 快速失败 只尝试一次即可 流出异常
        try {
            // onRegistered runs only after registerClient returns, so it is skipped whenever
            // registration throws.
            registerClient(channel, url);
            onRegistered(channel);
        } catch (Throwable t) {
            // fast fail
            if (type == FaultType.FAILFAST) {
                throw new RemotingException(channel, "register client failed.", t);
            }
            // failover 在单独线程中无限次重试
            if (type == FaultType.FAILOVER) {
                // A separate thread keeps onConnected from blocking. It retries every 2000 ms with
                // an Integer.MAX_VALUE attempt limit while the channel stays connected.
                new Thread(() -> {
                    try {
                        RetryUtil.addRetryAction(new ClientRegistryRetryAction(url, channel), Integer.MAX_VALUE, 2000);
                        // If the channel has closed, invoke returns without registering, and
                        // onRegistered's connected check then logs nothing.
                        onRegistered(channel);
                    } catch (Throwable throwable) {
                        LOG.error("register client retry exit, fault type is '" + type + "', caused by error:", throwable);
                    }
                }).start();
            }

            // failtime 尝试三次 失败则记录日志
            if (type == FaultType.FAILTIME) {
                try {
                    // Unlike FAILOVER this runs on the thread that called onConnected; a failure
                    // coming out of RetryUtil is logged and not rethrown.
                    RetryUtil.addRetryAction(new ClientRegistryRetryAction(url, channel), 3, 2000);
                    onRegistered(channel);
                } catch (Throwable throwable) {
                   LOG.error(throwable.getMessage(), throwable);
                }
            }
        }
    }

    @Override
    public void onDisConnected(Channel channel) {
        if (channel != null) {
            LOG.info("client channel has been disconnected. channel: {}, clientId: {}, groupId: {}",
                        channel, url.getDeviceId(), url.getGroupId());
        }
    }

    public void onRegistered(Channel channel) {
        if (channel != null && channel.isConnected()) {
            LOG.debug("client has been registry successfully. channel: {}, clientId: {}, groupId: {}",
                    channel, url.getDeviceId(), url.getGroupId());
        }
    }

    /**
     * Each attempt builds a fresh message with a random UUID id so attempts stay distinct, then
     * waits on get() for the synchronous send; any exception thrown there propagates to the
     * caller, which applies the fault handling.
     */
    private void registerClient(Channel channel, NodeURL nodeURL) throws Throwable {
        RegistryMessage registryMessage = new RegistryMessage();
        registryMessage.setId(UUID.randomUUID().toString());
        ClientToken clientToken = new ClientToken();
        clientToken.setDeviceId(nodeURL.getDeviceId());
        clientToken.setToken(nodeURL.getToken());
        clientToken.setGroupId(nodeURL.getGroupId());
        registryMessage.setToken(clientToken);
        Object version = nodeURL.getAttribute("clientVersion");
        if (version != null) {
            registryMessage.setSdkVersion(String.valueOf(version));
        } else {
            // A missing clientVersion attribute is reported as UNKNOWN instead of leaving the
            // version unset.
            registryMessage.setSdkVersion("UNKNOWN");
        }
        // Reply wait for the registration, read from client.connectTimeout with a 5000 ms default.
        int connectTimeout = nodeURL.getAttribute("client.connectTimeout", 5000);
        // 客户端向服务端主动注册
        MessageSender.syncSendMessage(channel, registryMessage, connectTimeout).get();

        if (LOG.isInfoEnabled()) {
            LOG.info("register client success. instanceId: {}, groupId: {}",
                    nodeURL.getDeviceId(), nodeURL.getGroupId());
        }
    }

    /**
     * An inner, non-static class so invoke can call the enclosing registerClient; it is bound to
     * one channel, so retries never switch to a different connection.
     */
    private class ClientRegistryRetryAction implements RetryAction {

        private final NodeURL url;

        private final Channel channel;

        private ClientRegistryRetryAction(NodeURL url, Channel channel) {
            this.url = url;
            this.channel = channel;
        }

        @Override
        public Void invoke() throws Throwable {
            // A closed channel ends the retries; a new connection registers on its own channel.
            if (channel != null && channel.isConnected()) {
                registerClient(channel, url);
            }
            return null;
        }

        @Override
        public String errorMessage() {
            String clientId = url.getDeviceId();
            String groupId = url.getGroupId();
            String error = "register client failed, clientId: %s, groupId: %s";
            // The note is appended before formatting, so the two %s slots still take clientId and
            // groupId.
            if (channel == null) {
                error += ", channel == null";
            }
            return String.format(error, clientId, groupId);
        }
    }

}
