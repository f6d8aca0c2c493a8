/*
 * Supplies PluggableFeign's builder as the Feign builder bean when Feign is on the classpath and
 * the enabled property isn't false; a missing property counts as enabled.
 */
package com.tencent.cloud.feign;

import feign.Feign;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
@ConditionalOnProperty(name = "com.tencent.cloud.feign.enabled", matchIfMissing = true)
@ConditionalOnClass(Feign.class)
public class PluggableFeignAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	@Scope("prototype")
	public Feign.Builder pluggableFeignBuilder() {
		return PluggableFeign.builder();
	}
}
