/*
 * Default FutureCallback that does nothing with a successful result and logs any failure at warn
 * level with its message and stack trace.
 */
package com.tencent.cloud.task.sdk.core.remoting.exchange;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleFutureCallback<T> implements FutureCallback<T> {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    public void onSuccess(T t) {

    }

    @Override
    public void onError(Throwable throwable) {
        LOG.warn(throwable.getMessage(), throwable);
    }
}
