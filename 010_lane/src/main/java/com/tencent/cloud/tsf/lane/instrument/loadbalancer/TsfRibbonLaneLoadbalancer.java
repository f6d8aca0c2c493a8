/*
 * A Ribbon load balancer that keeps TSF zone-aware balancing but narrows server lists to the
 * current request's lane. It overrides filterAllServer and hands the whole list to LaneService.
 * That uses the lane id already recorded in the request context to pick lane servers or lane-free
 * servers.
 */
package com.tencent.cloud.tsf.lane.instrument.loadbalancer;

import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.IPing;
import com.netflix.loadbalancer.IRule;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.ServerList;
import com.netflix.loadbalancer.ServerListFilter;
import com.netflix.loadbalancer.ServerListUpdater;
import com.tencent.cloud.tsf.lane.service.LaneService;
import com.tencent.tsf.discovery.ribbon.TsfZoneAwareLoadBalancer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;

/**
 * extends to offer new ribbon loadbalancer mainly for consul and lane log appliance
 */
@Order(100)
public class TsfRibbonLaneLoadbalancer extends TsfZoneAwareLoadBalancer {
    private static Logger logger = LoggerFactory.getLogger(TsfRibbonLaneLoadbalancer.class);

    public TsfRibbonLaneLoadbalancer() {
        super();
    }

    public TsfRibbonLaneLoadbalancer(IClientConfig clientConfig, IRule rule, IPing ping, ServerList<Server> serverList,
                                     ServerListFilter<Server> filter, ServerListUpdater serverListUpdater) {
        super(clientConfig, rule, ping, serverList, filter, serverListUpdater);
    }

    @Override
    protected List<Server> filterAllServer(final List<Server> servers) {
        // Returns either a new filtered list or, when no lane info is loaded at all, the input
        // list itself.
        return LaneService.getInstance().filterServerList(servers);
    }
}
