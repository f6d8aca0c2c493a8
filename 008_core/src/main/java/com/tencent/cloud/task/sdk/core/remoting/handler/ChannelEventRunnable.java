/*
 * Wraps one channel event, made of its state plus an optional message or throwable, so that it can
 * run on a pool thread. run() picks the ChannelEventHandler method that matches the state and
 * passes the stored values to it. Each handler call is caught and logged, so handler failures
 * never reach the thread that runs the task.
 */
package com.tencent.cloud.task.sdk.core.remoting.handler;

import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * channel runnable
 */
class ChannelEventRunnable implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final ChannelEventHandler handler;
    private final Channel channel;
    private final ChannelState channelState;
    private final Throwable throwable;
    private final Object message;


    public ChannelEventRunnable(Channel channel, ChannelEventHandler handler, ChannelState state) {
        this(channel, handler, state, null);
    }

    public ChannelEventRunnable(Channel channel, ChannelEventHandler handler, ChannelState state, Object message) {
        this(channel, handler, state, message, null);
    }

    /**
     * Java picks this overload over the Object one when the argument's static type is Throwable,
     * so the value goes into throwable and message stays null; DispatchHandler.caught relies on
     * this.
     */
    public ChannelEventRunnable(Channel channel, ChannelEventHandler handler, ChannelState state, Throwable t) {
        this(channel, handler, state, null, t);
    }

    /**
     * Every other constructor chains here and passes null for whichever of message and throwable
     * it does not take.
     */
    public ChannelEventRunnable(Channel channel, ChannelEventHandler handler, ChannelState state, Object message, Throwable exception) {
        this.channel = channel;
        this.handler = handler;
        this.channelState = state;
        this.message = message;
        this.throwable = exception;
    }

    @Override
    public void run() {
        switch (channelState) {
            case CONNECTED:
                try {
                    // Catching Throwable, not just the declared RemotingException, keeps errors
                    // thrown by the handler out of the pool thread.
                    handler.connected(channel);
                } catch (Throwable t) {
                    LOG.warn("ChannelEventRunnable handle " + ChannelState.CONNECTED + " operation error, channel is " + channel, t);
                }
                break;
            case DISCONNECTED:
                try {
                    handler.disconnected(channel);
                } catch (Throwable t) {
                    LOG.warn("ChannelEventRunnable handle " + ChannelState.DISCONNECTED + " operation error, channel is " + channel, t);
                }
                break;
            case RECEIVED:
                try {
                    handler.received(channel, message);
                } catch (Throwable t) {
                    LOG.warn("ChannelEventRunnable handle " + ChannelState.RECEIVED + " operation error, channel is " + channel
                            + ", message is " + message, t);
                }
                break;
            case SENT:
                try {
                    handler.send(channel, message);
                } catch (Throwable t) {
                    LOG.warn("ChannelEventRunnable handle " + ChannelState.SENT + " operation error, channel is " + channel
                            + ", message is " + message, t);
                }
                break;
            case READER_IDLE:
            case WRITER_IDLE:
            // The three idle states share one call; the state itself is passed on so the handler
            // can tell them apart.
            case ALL_IDLE:
                try {
                    handler.IdleStateTrigger(channel, channelState);
                } catch (Throwable t) {
                    LOG.warn("ChannelEventRunnable handle " + channelState + " operation error, channel is " + channel, t);
                }
                break;
            case CAUGHT:
                try {
                    // Only this branch uses throwable, and it ignores message.
                    handler.caught(channel, throwable);
                } catch (Throwable t) {
                    LOG.warn("ChannelEventRunnable handle " + ChannelState.CAUGHT + " operation error, channel is " + channel + " ,"
                            + "exception is" + throwable, t);
                }
                break;
            // Reached for any state without a case above; the event is logged and dropped.
            default:
                LOG.warn("unknown state: " + channelState + ", message is " + message);

        }
    }

}
