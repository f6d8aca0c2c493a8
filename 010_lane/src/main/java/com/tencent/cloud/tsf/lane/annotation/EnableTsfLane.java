/*
 * Annotating a configuration class imports TsfLaneAutoConfiguration, which switches on lane
 * tagging and lane-aware Ribbon balancing. The annotation is kept at runtime and inherited by
 * subclasses.
 */
package com.tencent.cloud.tsf.lane.annotation;

import com.tencent.cloud.tsf.lane.config.TsfLaneAutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@ImportAutoConfiguration({
        TsfLaneAutoConfiguration.class
})
public @interface EnableTsfLane {

}
