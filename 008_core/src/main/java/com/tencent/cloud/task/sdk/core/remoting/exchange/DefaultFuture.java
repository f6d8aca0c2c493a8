/*
 * Pairs an outgoing request with its later response so a caller can block for the result. Each
 * future registers in a static map under its request id when built, and get() waits on a lock
 * condition until received() removes that entry, stores the response and signals. A daemon scanner
 * started with the class feeds a status-11 response through received() for any future past its
 * timeout. returnFromResponse then turns the stored response into a value or an exception by
 * status.
 */
package com.tencent.cloud.task.sdk.core.remoting.exchange;

import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.exception.TimeoutException;
import com.tencent.cloud.task.sdk.core.remoting.spi.Channel;

import java.lang.invoke.MethodHandles;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * default future
 */
public class DefaultFuture {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Shared by every future and the scanner thread; an entry leaves only through received(), so
     * an unanswered future stays until the scanner times it out.
     */
    private static final ConcurrentHashMap<Long, DefaultFuture> FUTURES = new ConcurrentHashMap<>();

    private final long timeOut;
    /**
     * Volatile so isDone() can read it without the lock and still see a response written by the
     * receiving thread; non-null means done.
     */
    private volatile Response response;
    private final Request request;
    private final Lock lock = new ReentrantLock();
    private final Condition done = lock.newCondition();
    /**
     * Creation time; the scanner measures timeouts from here, while get() measures its own wait
     * from when it is called.
     */
    private final Long start = System.currentTimeMillis();
    private final Channel channel;


    /**
     * 默认调用超时，是5s
     */
    private DefaultFuture(Channel channel, Request request) {
        this(channel, request, 5000);
    }

    /**
     * 设定调用超时的时间，初始化一个future
     */
    private DefaultFuture(Channel channel, Request request, long timeOut) {
        this.channel = channel;
        this.timeOut = timeOut;
        this.request = request;

        // Registration happens in the constructor, so the entry exists once newFuture returns;
        // received() drops a response whose id has no entry.
        FUTURES.put(request.getId(), this);
    }

    public static DefaultFuture newFuture(Channel channel, Request request, long timeOut) {
        return new DefaultFuture(channel, request, timeOut);
    }

    public static DefaultFuture newFuture(Channel channel, Request request) {
        return new DefaultFuture(channel, request, 5000);
    }

    /**
     * 等待远程请求的响应，超时仍未收到响应则抛出超时异常
     */
    public Object get() throws Throwable {

        if (!this.isDone()) {
            long start = System.currentTimeMillis();
            this.lock.lock();

            try {
                while (!this.isDone()) {
                    // await can return early or spuriously, so the loop checks again. With timeOut
                    // 5000, an empty wake at 2000 ms leads to another wait, and the loop breaks
                    // once more than 5000 ms have passed since get() was called.
                    this.done.await(timeOut, TimeUnit.MILLISECONDS);
                    if (this.isDone() || System.currentTimeMillis() - start > timeOut) {
                        break;
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                this.lock.unlock();
            }
            if (!this.isDone()) {
                throw new TimeoutException(this.channel, this.getTimeoutMessage());
            }
        }
        return this.returnFromResponse();
    }

    /**
     * 当前consumer是否完成
     */
    private boolean isDone() {
        return this.response != null;
    }

    /**
     * 接收到来自provider的response，并进行后处理
     */
    public static void received(Response response) {
        // remove lets at most one response through per id: a real response that arrives after the
        // scanner's timeout response finds null and is ignored, and the reverse holds too.
        DefaultFuture future = FUTURES.remove(response.getmId());
        if (future == null) {
            return;
        }
        future.doReceived(response);
    }

    /**
     * 处理这个response
     */
    private void doReceived(Response res) {
        this.lock.lock();
        try {

            this.response = res;
            // Signalling under the lock pairs with the await in get(), so a waiter cannot miss
            // this update between its isDone() check and its await.
            this.done.signal();

            if (this.response == null) {
                throw new IllegalStateException("response cannot be null");
            }

        } finally {
            this.lock.unlock();
        }
    }

    /**
     * 完成response的后续处理工作
     */
    private Object returnFromResponse() throws Throwable {
        Response res = this.response;

        if (res == null) {
            throw new IllegalStateException("response cannot be null");
        }

        // consumer调用provider的业务方法，成功，就将返回结果返回
        if (res.getStatus() == 0) {
            return res.getResult();
        }

        // overtime, throw the timeout exception
        if (res.getStatus() == 11) {
            throw new TimeoutException(this.channel, res.getErrorMessage());
        }

        // Status 1 rethrows the error object carried by the response; any status other than 0, 11
        // or 1 becomes a RemotingException with the response's message.
        if (res.getStatus() == 1) {
            throw res.getError();
        }

        throw new RemotingException(this.channel, res.getErrorMessage());
    }

    private String getTimeoutMessage() {
        return "Waiting response timeout. start time: "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(this.start))
                + ", end time: "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
                + ", timeout: " + this.timeOut
                + " ms, request: " + this.request
                + ", client: " + this.channel.getLocalAddress()
                + " -> " + this.channel.getRemoteAddress();
    }

    static {
        Thread th = new Thread(new ResponseTimeoutScanTimer(), "TimeoutScanTimer");
        th.setDaemon(true);
        th.start();
    }

    /**
     * 如果超时了，还是没有返回，就直接清理掉，并以超时响应唤醒等待方
     */
    private static class ResponseTimeoutScanTimer implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    for (DefaultFuture future : FUTURES.values()) {
                        if (future == null || future.isDone()) {
                            continue;
                        }
                        // For example, a future created at t=1000 with timeOut 3000 is timed out
                        // by the first pass after t=4000, which comes at most about 200 ms later
                        // because of the sleep.
                        if (System.currentTimeMillis() - future.start > future.timeOut) {
                            // create exception response.
                            Response timeoutResponse = new Response(future.request.getId());
                            // set timeout status.
                            timeoutResponse.setStatus(11);
                            timeoutResponse.setErrorMessage(future.getTimeoutMessage());
                            // handle response.
                            DefaultFuture.received(timeoutResponse);
                        }
                    }
                    // The catch also covers the sleep, so an interrupt or an error in a pass is
                    // logged and the loop keeps running.
                    Thread.sleep(200);
                } catch (Throwable e) {
                    LOG.error(
                            "Exception when scan the timeout invocation of remoting.",
                            e);
                }
            }
        }
    }


}
