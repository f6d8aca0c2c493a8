/*
 * Named, ordered plugin that acts on a PluggableFeignContext at the stage its type gives.
 */
package com.tencent.cloud.feign;

import org.springframework.core.Ordered;

public interface PluggableFeignPlugin extends Ordered {

	String getName();

	PluggableFeignPluginType getType();

	void run(PluggableFeignContext pluggableFeignContext);
}
