/*
 * Three stage kinds a PluggableFeignPlugin reports through getType.
 */
package com.tencent.cloud.feign;

public enum PluggableFeignPluginType {

	PRE,

	POST,

	EXCEPTION;
}
