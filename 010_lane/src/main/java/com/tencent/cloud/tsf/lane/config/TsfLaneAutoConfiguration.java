/*
 * Registers the lane beans only when TsfServerList is on the classpath and Consul is enabled. The
 * configuration is applied before Ribbon's client configuration, and it makes
 * TsfLaneRibbonConfiguration the default for every Ribbon client. The KV loader and the rule
 * manager both take the TSF Consul client. The rule manager also gets a task scheduler.
 */
package com.tencent.cloud.tsf.lane.config;

import com.tencent.cloud.tsf.lane.instrument.filter.TsfLaneContextToHeaderInterceptor;
import com.tencent.cloud.tsf.lane.sync.TsfLaneInfoKVLoader;
import com.tencent.cloud.tsf.lane.sync.TsfLaneRuleManager;
import com.tencent.tsf.consul.TsfConsulClient;
import com.tencent.tsf.discovery.TsfServerList;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.consul.ConditionalOnConsulEnabled;
import org.springframework.cloud.netflix.ribbon.RibbonClientConfiguration;
import org.springframework.cloud.netflix.ribbon.RibbonClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;

/**
 * @see com.tencent.cloud.tsf.lane.annotation.EnableTsfLane
 */
@Configuration
@ConditionalOnClass(TsfServerList.class)
@AutoConfigureBefore(RibbonClientConfiguration.class)
@ConditionalOnConsulEnabled
@RibbonClients(defaultConfiguration = TsfLaneRibbonConfiguration.class)
public class TsfLaneAutoConfiguration {

    @Bean
    public TsfLaneInfoKVLoader tsfLaneInfoKVLoader(TsfConsulClient client) {
        return new TsfLaneInfoKVLoader(client);
    }

    @Bean
    public TsfLaneRuleManager tsfLaneRuleManager(@Qualifier("tsfTaskScheduler") TaskScheduler taskScheduler, TsfConsulClient client) {
        return new TsfLaneRuleManager(taskScheduler, client);
    }

    @Bean
    public TsfLaneContextToHeaderInterceptor tsfLaneContextToHeaderInterceptor() {
        return new TsfLaneContextToHeaderInterceptor();
    }
}
