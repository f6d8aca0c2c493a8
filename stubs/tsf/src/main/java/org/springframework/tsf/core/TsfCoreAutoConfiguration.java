package org.springframework.tsf.core;

import com.tencent.tsf.consul.TsfConsulClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.tsf.core.annotation.TsfScheduled;

/**
 * Stand-in for the TSF core's auto-configuration: the Consul client bound to
 * {@code spring.cloud.consul.host}/{@code port}, the shared "tsfTaskScheduler", and the running of
 * {@link TsfScheduled} methods on it.
 */
@Configuration
@EnableScheduling
public class TsfCoreAutoConfiguration {

    @Bean
    public TsfConsulClient tsfConsulClient(@Value("${spring.cloud.consul.host:localhost}") String host,
                                           @Value("${spring.cloud.consul.port:8500}") int port) {
        return new TsfConsulClient(host, port);
    }

    /**
     * Several threads, as pollers block in long Consul requests.
     */
    @Bean
    public ThreadPoolTaskScheduler tsfTaskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(4);
        scheduler.setThreadNamePrefix("tsf-task-");
        scheduler.setDaemon(true);
        return scheduler;
    }
}
