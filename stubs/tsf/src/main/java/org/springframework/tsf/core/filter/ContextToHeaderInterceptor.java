package org.springframework.tsf.core.filter;

/**
 * Stand-in for the TSF core's hook around writing the current context into an outgoing call's
 * headers: the core calls every such bean before and after that step.
 */
public interface ContextToHeaderInterceptor {

    void beforeContextToHeader();

    void afterContextToHeader();
}
