package org.springframework.tsf.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * Stand-in for the TSF core's scheduled-method annotation: runs the bean method again and again,
 * {@link #fixedDelay()} milliseconds after each run ends, once the context has started (through
 * Spring's {@code @Scheduled}, enabled by {@link org.springframework.tsf.core.TsfCoreAutoConfiguration}).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Scheduled
public @interface TsfScheduled {

    @AliasFor(annotation = Scheduled.class, attribute = "fixedDelay")
    long fixedDelay() default -1;
}
