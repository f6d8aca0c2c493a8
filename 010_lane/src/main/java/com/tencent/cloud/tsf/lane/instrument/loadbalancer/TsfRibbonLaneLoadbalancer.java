package com.tencent.cloud.tsf.lane.instrument.loadbalancer;

import com.netflix.loadbalancer.Server;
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

    /**
     * Uses the lane-filtered list instead of the plain server list. The result may be empty when a
     * lane matches but none of its groups have servers.
     */
    @Override
    protected List<Server> filterAllServer(final List<Server> servers) {
        LaneService laneService = LaneService.getInstance();
        return laneService.filterServerList(servers);
    }
}
