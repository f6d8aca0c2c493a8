/*
 * Base for a remoting client that wraps one transport channel supplied by a subclass and adds
 * open, connect, reconnect, send and close around it. The constructor calls doOpen at once. Later,
 * connect, reconnect and send reach doConnect through _connect, and close tears everything down
 * through super.close, the dispatch handler, disconnect and doClose. A single ReentrantLock
 * serialises connecting, disconnecting, reconnecting and closing; because it is reentrant,
 * reconnect and close can hold it while the helpers they call take it again. Attribute access, the
 * addresses and the connected flag are all read through getChannel and allow for a null channel.
 */
package com.tencent.cloud.task.sdk.core.remoting;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.consts.ChannelState;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;
import com.tencent.cloud.task.sdk.core.remoting.spi.Client;
import com.tencent.cloud.task.sdk.core.remoting.spi.ConnectWatchDog;
import com.tencent.cloud.task.sdk.core.remoting.spi.ConnectionCallback;
import com.tencent.cloud.task.sdk.core.remoting.support.DefaultConnectWatchDog;
import com.tencent.cloud.task.sdk.core.remoting.transport.AbstractPeer;
import com.tencent.cloud.task.sdk.core.utils.IPUtil;

import java.lang.invoke.MethodHandles;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClient extends AbstractPeer implements Channel, Client {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Shared by _connect, disconnect, reconnect and close, so a connect attempt cannot overlap a
     * teardown of this client.
     */
    private final Lock         lock = new ReentrantLock();
    /**
     * Remote endpoint built from the URL's ip and port; getRemoteAddress falls back to it whenever
     * no channel exists.
     */
    private final InetSocketAddress address;

    /**
     * Opens the transport right away. If doOpen throws anything, close runs first so partly
     * created resources are released, and the cause is wrapped in a RemotingException carrying the
     * local IP and the target address.
     */
    public AbstractClient(NodeURL nodeURL, ChannelEventHandler handler) throws RemotingException {
        super(nodeURL, handler);
        address = new InetSocketAddress(nodeURL.getIp(), nodeURL.getPort());

        try {
            doOpen();
        } catch (Throwable t) {
            close();
            throw new RemotingException(null, address,
                "Failed to start " + getClass().getSimpleName() + " "
                    + IPUtil.getLocalIP() + " connect to the server " + getRemoteAddress() + ", cause: " + t
                    .getMessage(),
                t);
        }
    }

    /**
     * Connects, then makes sure a connection watchdog is running. A failure in either step closes
     * the whole client before rethrowing, so a failed connect leaves the client closed rather than
     * half connected. A RemotingException passes through unchanged and anything else is wrapped.
     */
    public void connect() throws RemotingException {
        try {
            _connect();

            // 连接成功后检查 client 的 Attribute 是否包含 WATCH_DOG 这个key，如果没有就将 WatchDog 设置到 client 中
            // client 调用 close 方法进行关闭时需要调用 WatchDog 的 close 方法将它的 timer 任务关闭
            checkConnectionWatchDog();
        } catch (RemotingException t) {
            close();
            throw t;
        } catch (Throwable t) {
            close();
            throw new RemotingException(null, address,
                "Failed to start " + getClass().getSimpleName() + " "
                    + IPUtil.getLocalIP() + " connect to server " + getRemoteAddress() + ", cause: "
                    + t.getMessage(), t);
        }
    }

    /**
     * The watchdog lives in the URL attribute "ConnectionWatchDog". An existing one is reopened;
     * otherwise a DefaultConnectWatchDog bound to this client is created, stored and opened.
     * doClose closes and removes whatever is stored under that key.
     */
    private void checkConnectionWatchDog() {
        Object watchDog = getURL().getAttribute("ConnectionWatchDog");
        if (watchDog instanceof ConnectWatchDog) {
            ((ConnectWatchDog) watchDog).open();
        } else {
            watchDog = new DefaultConnectWatchDog(this);
            getURL().addAttribute("ConnectionWatchDog", watchDog);
            ((DefaultConnectWatchDog) watchDog).open();
        }
    }

    /**
     * Makes one guarded connect attempt. It returns at once if already connected; otherwise it
     * calls doConnect and then checks that the channel really reports connected, because doConnect
     * returning normally is not taken as success.
     */
    private void _connect() throws RemotingException {
        //  如果 client 已经是连接状态，则直接返回
        lock.lock();
        try {
            if (isConnected()) {
                return;
            }

            doConnect();

            if (!isConnected()) {
                throw new RemotingException(this, "Failed connect to server " + getRemoteAddress()
                    + " from " + getClass().getSimpleName() + " " + IPUtil.getLocalIP()
                    + ", channel is " + this.getChannel());
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Succeed connect to server " + getRemoteAddress() + " from "
                        + getClass().getSimpleName() + " " + IPUtil.getLocalIP() + ", channel is "
                        + this.getChannel());
                }
            }

            // The callback is optional and runs while the lock is still held; any other value, or
            // none, is ignored.
            Object callback = getURL().getAttribute("ClientConnectCallback");
            if (callback instanceof ConnectionCallback) {
                ((ConnectionCallback) callback).onConnected(this.getChannel());
            }
        } catch (RemotingException e) {
            throw e;
        } catch (Throwable t) {
            // Wrapping here means callers of _connect only ever see RemotingException.
            throw new RemotingException(this, "Failed connect to server " + getRemoteAddress()
                + " from " + getClass().getSimpleName() + " " + IPUtil.getLocalIP() + ", cause: "
                + t.getMessage(), t);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Idle notifications go straight to the peer's event handler; no client state changes here.
     */
    @Override
    public void IdleStateTrigger(Channel channel, ChannelState channelState)
        throws RemotingException {
        getChannelEventHandler().IdleStateTrigger(channel, channelState);
    }

    /**
     * getAttribute, setAttribute and removeAttribute all act on the current channel's attributes,
     * not the URL's. With no channel, reads return null and writes are dropped without error.
     */
    @Override
    public Object getAttribute(String key) {
        Channel channel = getChannel();
        if (channel == null) {
            return null;
        }
        return channel.getAttribute(key);
    }

    @Override
    public void setAttribute(String key, Object value) {
        Channel channel = getChannel();
        if (channel == null) {
            return;
        }
        channel.setAttribute(key, value);
    }

    @Override
    public void removeAttribute(String key) {
        Channel channel = getChannel();
        if (channel == null) {
            return;
        }
        channel.removeAttribute(key);
    }

    /**
     * Closes the current channel, then lets the subclass release its transport state. Each step
     * has its own catch, so a failure in channel.close still lets doDisconnect run, and nothing is
     * thrown to the caller.
     */
    private void disconnect() {
        try {
            lock.lock();
            try {
                Channel channel = this.getChannel();
                if (channel != null) {
                    channel.close();
                }
            } catch (Throwable t) {
                LOG.warn(t.getMessage(), t);
            }
            try {
                doDisconnect();
            } catch (Throwable t) {
                LOG.warn(t.getMessage(), t);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks the connected state twice: once without the lock as a cheap early exit, and again
     * after locking because another thread may have reconnected in between. Only a client found
     * disconnected under the lock is torn down and connected again. Unlike connect, a failure here
     * neither closes the client nor starts a watchdog.
     */
    @Override
    public void reconnect() throws RemotingException {
        // 如果连接状态则直接返回
        if (isConnected()) {
            return;
        }

        //  对于重连接的锁的力度需要控制好
        lock.lock();

        try {
            // 先判断是否真的需要重连
            if (isConnected()) {
                return;
            }
            // 断开连接
            disconnect();
            // 重新连接
            _connect();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Tears down in a fixed order: peer state, dispatch handler, channel and transport, then
     * doClose. Each step has its own catch, so a failing step only logs a warning and the later
     * steps still run. close never throws, which lets the constructor and connect call it on their
     * failure paths.
     */
    @Override
    public void close() {
        try {
            lock.lock();
            try {
                super.close();
            } catch (Throwable t) {
                LOG.warn(t.getMessage(), t);
            }
            try {
                if (getDispatchHandler() != null) {
                    getDispatchHandler().close();
                }
            } catch (Throwable t) {
                LOG.warn(t.getMessage(), t);
            }
            try {
                disconnect();
            } catch (Throwable t) {
                LOG.warn(t.getMessage(), t);
            }
            try {
                doClose();
            } catch (Throwable t) {
                LOG.warn(t.getMessage(), t);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses a default timeout of 5000 ms.
     */
    @Override
    public void send(Object message) throws RemotingException {
        send(message, 5000L);
    }

    /**
     * Connects lazily: a disconnected client first tries connect, which closes the client and
     * throws if it fails. The channel is checked again afterwards, because it can still be missing
     * or closed when it is read.
     */
    @Override
    public void send(Object message, long timeMs) throws RemotingException {
        if (!isConnected()) {
            connect();
        }
        Channel channel = getChannel();
        if (channel == null || !channel.isConnected()) {
            throw new RemotingException(this, "message can't send, because channel is closed.");
        }
        channel.send(message, timeMs);
    }

    /**
     * Prefers the live channel's remote address, and falls back to the configured address when
     * there is no channel.
     */
    @Override
    public InetSocketAddress getRemoteAddress() {
        Channel channel = getChannel();
        if (channel != null) {
            return channel.getRemoteAddress();
        }
        return this.address;
    }

    @Override
    public boolean isConnected() {
        Channel channel = getChannel();
        if (channel == null) {
            return false;
        }
        return channel.isConnected();
    }

    /**
     * Returns null when there is no channel, unlike getRemoteAddress, which has a fallback.
     */
    @Override
    public InetSocketAddress getLocalAddress() {
        if (getChannel() == null) {
            return null;
        }
        return getChannel().getLocalAddress();
    }

    public InetSocketAddress getAddress() {
        return this.address;
    }

    /**
     * Called once from the constructor, before any connect.
     */
    protected abstract void doOpen() throws RemotingException;

    /**
     * Must leave getChannel returning a connected channel; _connect checks isConnected afterwards
     * and throws if it is not.
     */
    protected abstract void doConnect() throws RemotingException;

    /**
     * Called under the lock from disconnect, after the channel has been closed; its exceptions are
     * logged, not propagated.
     */
    protected abstract void doDisconnect() throws RemotingException;

    /**
     * Overrides should call this so the watchdog stored in the URL is closed and dropped: a closed
     * watchdog cannot be opened again, so the next client on the same URL makes its own.
     */
    protected void doClose() throws RemotingException {
        Object watchDog = getURL().getAttribute("ConnectionWatchDog");
        if (watchDog instanceof ConnectWatchDog) {
            ((ConnectWatchDog) watchDog).close();
            getURL().getAttributes().remove("ConnectionWatchDog", watchDog);
        }
    }

    /**
     * May return null; callers in this class check for that before using the channel.
     */
    protected abstract Channel getChannel();

    /**
     * Closed by close when non-null.
     */
    protected abstract ChannelEventHandler getDispatchHandler();
}
