/*
 * Decorates a ChannelEventHandler so that every callback goes to a fixed-size thread pool instead
 * of running on the caller's thread. Each method wraps its arguments in a ChannelEventRunnable for
 * the wrapped handler and submits it. Only a submission failure reaches the caller, as a
 * RemotingException; failures inside the handler are logged on the pool thread. With more than one
 * dispatch thread, events for the same channel can run at the same time or out of submission
 * order. close() shuts the pool down.
 */
package com.tencent.cloud.task.sdk.core.remoting.handler;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.thread.ExecutorUtil;
import com.tencent.cloud.task.sdk.core.thread.NamedThreadFactory;
import com.tencent.cloud.task.sdk.core.thread.pool.AbortPolicyWithReport;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dispatch handler
 */
public class DispatchHandler implements ChannelEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final ExecutorService executor;
    /**
     * Protected so that subclasses can reach the wrapped handler that receives the dispatched
     * events.
     */
    protected final ChannelEventHandler handler;

    public DispatchHandler(NodeURL url, ChannelEventHandler handler) {
        this.handler = handler;
        // Falls back to the prefix dispatch-pool when the URL has no dispatchThreadPrefix
        // attribute.
        String threadPrefix = url.getAttribute("dispatchThreadPrefix", "dispatch-pool");
        // The pool keeps its configured threads. The queue is unbounded, so the rejection policy
        // only runs once the pool is shut down.
        this.executor = new ThreadPoolExecutor(url.getDispatchThreads(), url.getDispatchThreads(),
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new NamedThreadFactory(threadPrefix),
                new AbortPolicyWithReport("dispatch", url));
    }

    @Override
    public void close() {
        // Shutdown errors are logged rather than thrown, so close() itself does not fail.
        try {
            ExecutorUtil.gracefulShutdownSimply(executor, 6000);
        } catch (Throwable t) {
            LOG.warn("fail to destroy dispatch thread pool : " + t.getMessage(), t);
        }
    }


    @Override
    public void connected(Channel channel) throws RemotingException {
        try {
            // execute only queues the task, so the handler has not run when this returns, and an
            // exception caught here comes from submission, not from the handler.
            executor.execute(new ChannelEventRunnable(channel, handler, ChannelState.CONNECTED));
        } catch (Throwable t) {
            throw new RemotingException(channel, "process connect event error " + channel + this.getClass(), t);
        }
    }

    @Override
    public void disconnected(Channel channel) throws RemotingException {
        try {
            executor.execute(new ChannelEventRunnable(channel, handler, ChannelState.DISCONNECTED));
        } catch (Throwable t) {
            throw new RemotingException(channel, "process disconnect event error " + channel + this.getClass(), t);
        }
    }

    @Override
    public void send(Channel channel, Object message) throws RemotingException {
        try {
            executor.execute(new ChannelEventRunnable(channel, handler, ChannelState.SENT, message));
        } catch (Throwable t) {
            throw new RemotingException(channel, "process send event " + channel + this.getClass(), t);
        }
    }

    @Override
    public void received(Channel channel, Object message) throws RemotingException {
        try {
            executor.execute(new ChannelEventRunnable(channel, handler, ChannelState.RECEIVED, message));
        } catch (Throwable t) {
            throw new RemotingException(channel, "process caught event error" + channel + this.getClass(), t);
        }
    }

    @Override
    public void IdleStateTrigger(Channel channel, ChannelState channelState) throws RemotingException {

        try {
            // The idle state given by the caller passes through unchanged, so this one method
            // covers all three idle kinds.
            executor.execute(new ChannelEventRunnable(channel, handler, channelState));
        } catch (Throwable t) {
            throw new RemotingException(channel, "process caught event error" + channel + this.getClass(), t);
        }
    }

    @Override
    public void caught(Channel channel, Throwable throwable) throws RemotingException {
        try {
            // The Throwable argument selects the constructor that stores it as throwable, which is
            // the field the CAUGHT branch reads.
            executor.execute(new ChannelEventRunnable(channel, handler, ChannelState.CAUGHT, throwable));
        } catch (Throwable t) {
            throw new RemotingException(channel, "process caught event error" + channel + this.getClass(), t);
        }
    }

}
