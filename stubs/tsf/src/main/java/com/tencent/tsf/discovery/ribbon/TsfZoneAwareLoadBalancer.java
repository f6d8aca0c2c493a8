package com.tencent.tsf.discovery.ribbon;

import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.IPing;
import com.netflix.loadbalancer.IRule;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.ServerList;
import com.netflix.loadbalancer.ServerListFilter;
import com.netflix.loadbalancer.ServerListUpdater;
import com.netflix.loadbalancer.ZoneAwareLoadBalancer;

import java.util.List;

/**
 * Stand-in for TSF's zone-aware Ribbon balancer: every server list the rule chooses from goes
 * through {@link #filterAllServer(List)} first, which subclasses override.
 */
public class TsfZoneAwareLoadBalancer extends ZoneAwareLoadBalancer<Server> {

    public TsfZoneAwareLoadBalancer() {
        super();
    }

    /**
     * A balancer of one Ribbon client, fed by its server list and updater.
     */
    public TsfZoneAwareLoadBalancer(IClientConfig clientConfig, IRule rule, IPing ping, ServerList<Server> serverList,
                                    ServerListFilter<Server> filter, ServerListUpdater serverListUpdater) {
        super(clientConfig, rule, ping, serverList, filter, serverListUpdater);
    }

    /**
     * Returns the servers a pick may use; this base keeps them all.
     */
    protected List<Server> filterAllServer(List<Server> servers) {
        return servers;
    }

    @Override
    public List<Server> getAllServers() {
        return filterAllServer(super.getAllServers());
    }

    @Override
    public List<Server> getReachableServers() {
        return filterAllServer(super.getReachableServers());
    }
}
