/*
 * Limits the default watchdog's reconnection to servers reported healthy by a HealthNodeMonitor.
 * Before each reconnect it builds "ip:port" from the client's NodeURL and reconnects only if that
 * string is in the health list. A null or empty list, or an address not in it, closes the watchdog
 * permanently instead.
 */
package com.tencent.cloud.task.sdk.core.remoting.support;

import com.tencent.cloud.task.sdk.core.remoting.AbstractClient;
import com.tencent.cloud.task.sdk.core.remoting.spi.HealthNodeMonitor;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsulConnectWatchDog extends DefaultConnectWatchDog {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final HealthNodeMonitor healthNodeMonitor;

    public ConsulConnectWatchDog(AbstractClient abstractClient, HealthNodeMonitor healthNodeMonitor) {
        super(abstractClient);
        this.healthNodeMonitor = healthNodeMonitor;

        if (healthNodeMonitor == null) {
            throw new IllegalArgumentException("service node healthNodeMonitor == null");
        }
    }

    @Override
    protected void doReconnect() {
        String remoteAddress = String.format("%s:%d", getNodeUrl().getIp(), getNodeUrl().getPort());
        if (healthNodeMonitor.getHealthNodes() == null || healthNodeMonitor.getHealthNodes().size() == 0) {
            LOG.info("node available remote server nodes, shutting down connection watchdog");
            // 健康节点为空，代表连接不上任何服务端
            super.close();
            return;
        }

        if (healthNodeMonitor.getHealthNodes().contains(remoteAddress)) {
            // 表示当前ip可用
            super.doReconnect();
        } else {
            // 表示当前ip不可用，关闭看门狗
            LOG.info("remote address node :{} is not available, shutting down connection watchdog", remoteAddress);
            super.close();
        }
    }
}
