package com.tencent.cloud.tsf.lane.config;

import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.IPing;
import com.netflix.loadbalancer.IRule;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.ServerList;
import com.netflix.loadbalancer.ServerListFilter;
import com.netflix.loadbalancer.ServerListUpdater;
import com.tencent.cloud.tsf.lane.instrument.loadbalancer.TsfRibbonLaneLoadbalancer;

import org.springframework.context.annotation.Bean;

/**
 * Ribbon's default configuration for every client (registered by TsfLaneAutoConfiguration), so each
 * client's context gets its own lane-filtering balancer, fed with that client's server list, rule
 * and ping in place of RibbonClientConfiguration's balancer.
 */
public class TsfLaneRibbonConfiguration {

    @Bean
    public TsfRibbonLaneLoadbalancer tsfRibbonLaneLoadbalancer(IClientConfig config, ServerList<Server> serverList,
            ServerListFilter<Server> serverListFilter, IRule rule, IPing ping, ServerListUpdater serverListUpdater) {
        return new TsfRibbonLaneLoadbalancer(config, rule, ping, serverList, serverListFilter, serverListUpdater);
    }
}
