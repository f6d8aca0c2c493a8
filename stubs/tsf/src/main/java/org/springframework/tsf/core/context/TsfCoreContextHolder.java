package org.springframework.tsf.core.context;

/**
 * Stand-in for the TSF core's holder of the current request's context. Each thread has one, made on
 * first use; {@link #clear()} ends the request.
 */
public class TsfCoreContextHolder {

    private static final ThreadLocal<TsfCoreContext> CONTEXT = ThreadLocal.withInitial(TsfCoreContext::new);

    public static TsfCoreContext get() {
        return CONTEXT.get();
    }

    public static void clear() {
        CONTEXT.remove();
    }
}
