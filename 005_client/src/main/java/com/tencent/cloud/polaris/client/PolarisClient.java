package com.tencent.cloud.polaris.client;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type as a Polaris client of the given service and namespace.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface PolarisClient {
	// Subclasses of an annotated class report these same values, because the annotation is marked
	// inherited.
	String service() default "";
	String namespace() default "";
}
