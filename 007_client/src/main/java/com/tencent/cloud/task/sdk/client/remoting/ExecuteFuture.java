/*
 * Keeps a process-wide registry of running task executions keyed by execute id and delivers each
 * execution's final response to its callback. An entry is registered in the constructor and leaves
 * the registry when received is called, either with the task's real response or with a timeout
 * response made by a daemon scanner thread. Because the entry is removed atomically, whichever
 * response removes it first is delivered and the later one is only logged. cancel lets the action
 * handler stop a TerminableTask; a successful stop marks the entry so the response that arrives
 * afterwards is dropped instead of reaching the callback.
 */
package com.tencent.cloud.task.sdk.client.remoting;

import com.tencent.cloud.task.sdk.core.utils.DateUtil;
import com.tencent.cloud.task.sdk.client.LogReporter;
import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.model.ExecuteResponse;
import com.tencent.cloud.task.sdk.client.model.ProcessResult;
import com.tencent.cloud.task.sdk.client.model.TerminateResult;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTask;
import com.tencent.cloud.task.sdk.client.spi.TerminableTask;
import com.tencent.cloud.task.sdk.client.spi.TerminateCallback;

import java.lang.invoke.MethodHandles;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteFuture {

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Wall-clock milliseconds at registration. The scanner measures timeout from here, not from
     * when the executor actually starts the task.
     */
    private final long start;
    private final String executeId;
    /**
     * Timeout in milliseconds, compared by the scanner against the time elapsed since start.
     */
    private final long timeOut;
    private final TaskExecuteFuture future;

    /**
     * Held by both doReceived and cancel, so for one entry the result callback and a termination
     * attempt never overlap.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition done = lock.newCondition();

    private ExecutableTask task;

    /**
     * Static and shared by every entry. It is set once by close and never reset, and it ends the
     * single scanner loop.
     */
    private static AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * set when the task execution was cancelled manually
     */
    private final AtomicBoolean manualCancelled = new AtomicBoolean(false);

    /**
     * Keyed by execute id; registering the same id twice replaces the earlier entry.
     */
    private static final ConcurrentHashMap<String, ExecuteFuture> FUTURES = new ConcurrentHashMap<>();

    static {
        // Runs once, when the class is first loaded, so one scanner thread serves all entries. It
        // is a daemon thread, so it does not keep the JVM alive.
        Thread th = new Thread(new TaskExecuteScanTimer(), "TaskExecuteScanTimer");
        th.setDaemon(true);
        th.start();
    }

    private ExecuteFuture(String executeId, long timeout, TaskExecuteFuture future, ExecutableTask task) {
        this.start = System.currentTimeMillis();
        this.executeId = executeId;
        this.timeOut = timeout;
        this.task = task;
        this.future = future;
        // The constructor registers the instance itself. newFuture discards the reference, so the
        // registry is the only way to reach an entry.
        FUTURES.put(executeId, this);
    }

    public static void newFuture(String executeId, long timeout, TaskExecuteFuture future, ExecutableTask task) {
        new ExecuteFuture(executeId, timeout, future, task);
    }

    private boolean isManualCancelled() {
        return this.manualCancelled.get();
    }

    private void setManualCancelled() {
        this.manualCancelled.compareAndSet(false, true);
    }

    /**
     * Removes the entry before acting, so each execute id is delivered at most once, whether the
     * response comes from the task or from the scanner.
     */
    public static void received(ExecuteResponse response) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String startDate = dateFormat.format(new Date(response.getStartTime()));
        final String endDate = dateFormat.format(new Date());
        ExecuteFuture future = FUTURES.remove(response.getId());
        if (future != null) {
            // 判断是否手动取消
            if (future.isManualCancelled()) {
                // Dropping the response here means the callback never runs for a successfully
                // terminated execution; the action handler has already reported that termination.
                return;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("The task execution is finished, start at {}, response finally returned at {}, timeout: {}", startDate, endDate, future.timeOut);
            }
            future.doReceived(response);
        } else {
            // Reached when the entry was already removed, typically because the scanner delivered
            // a timeout response before the task's own response arrived.
            LOG.warn("The task execution is timeout, start at {}, response finally returned at {}, timeout: {}, response {}",
                startDate, endDate, response.getTimeout(), response);
        }
    }

    private void doReceived(ExecuteResponse response) {
        lock.lock();
        try {
            done.signal();
            if (response == null) {
                throw new IllegalStateException("response cannot be null");
            }
            // The callback runs while the lock is held, so a cancel arriving at the same time
            // waits until delivery finishes.
            future.callback.invoke(response);
        } finally {
            lock.unlock();
        }
    }

    static ExecuteFuture getExecuteFuture(String executeId) {
        return FUTURES.get(executeId);
    }

    /**
     * Builds a new task data object by copying only the timeout, content, type and meta from the
     * original. It then asks the task to terminate and always ends by logging the result message
     * and invoking the callback, even on failure.
     */
    void cancel(TerminateCallback terminateCallback) {
        try {
            lock.lock();
            ExecutableTask task = this.task;
            TerminateResult terminateResult = null;
            ExecutableTaskData taskData = new ExecutableTaskData();
            taskData.setTimeOut(future.taskData.getTimeOut());
            taskData.setTaskContent(future.taskData.getTaskContent());
            taskData.setTaskType(future.taskData.getTaskType());
            taskData.setTaskMeta(future.taskData.getTaskMeta());
            // Only tasks implementing TerminableTask can be stopped; any other task produces a
            // failed result without being touched.
            if (TerminableTask.class.isAssignableFrom(task.getClass())) {
                try {
                    terminateResult = ((TerminableTask) task).cancel(future, taskData);
                    // A null return from the task's cancel is turned into a failed result, so
                    // callers always get a non-null TerminateResult.
                    if (terminateResult == null) {
                        String failedMsg = String.format("task execute cancel failed. taskId: %s, batchId: %s, executeId: %s, cause by terminate method return null value, please return right value. You can call method 'TerminateResult.newTerminateFailedResult()' or  'TerminateResult.newTerminateSuccessResult()' in your code.",
                            taskData.getTaskId(), taskData.getBatchId(), taskData.getExecuteId());
                        LOG.info(failedMsg);
                        terminateResult = TerminateResult.newTerminateFailedResult();
                    } else {
                        // Only a successful termination sets the manual-cancel flag. After a
                        // failed attempt, the task's later response still reaches the callback
                        // normally.
                        if (terminateResult.getCode() == TerminateResult.TERMINATE_SUCCESS) {
                            this.setManualCancelled();
                        }
                    }
                    if (LOG.isInfoEnabled()) {
                        LOG.info("task execution terminate result: {}, {}", terminateResult, taskData.getTaskMeta());
                    }
                } catch (Throwable t) {
                    String msg = String.format("task execution terminate occur uncaught exception. taskId: %s , batchId: %s , executeId: %s",
                        taskData.getTaskId(), taskData.getBatchId(), taskData.getExecuteId());
                    LOG.warn(msg, t);
                    terminateResult = TerminateResult.newTerminateFailedResult();
                }
            } else {
                String failedMsg = String.format("task execution terminate failed, taskId: %s, batchId: %s, executeId: %s. Cause by task is not TerminableTask,  class '%s' is not isAssignableFrom class '%s'. ",
                    taskData.getTaskId(), taskData.getBatchId(), executeId, TerminableTask.class.getName(), task.getClass().getName());
                LOG.warn(failedMsg);
                terminateResult = TerminateResult.newTerminateFailedResult();
            }
            // The termination message is written to the task log before the callback runs.
            LogReporter.log(taskData, terminateResult.getMsg());
            // A null callback is allowed; the result is then only logged.
            if (terminateCallback != null) {
                terminateCallback.invoke(terminateResult);
            }
        } finally {
            lock.unlock();
        }
    }

    private String getTimeoutMessage() {
        return "Waiting task execute response timeout. start time: " +
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(start)) +
            ", end time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) +
            ", timeout: " + timeOut + " ms" + ", task executeId: " + executeId;
    }

    /**
     * Every 200 ms, builds a timeout response with status 2 for each entry whose elapsed time
     * exceeds its timeout, and passes it to received. For example, with start 1000 and timeOut
     * 5000, it fires at the first pass after time 6000. Detection can lag by up to one sleep
     * interval plus the time a pass takes.
     */
    private static class TaskExecuteScanTimer implements Runnable {
        @Override
        public void run() {
            while (!ExecuteFuture.closed.get()) {
                try {
                    for (ExecuteFuture future : FUTURES.values()) {
                        if (future == null) {
                            continue;
                        }
                        if (System.currentTimeMillis() - future.start > future.timeOut) {
                            ExecuteResponse timeoutResponse = new ExecuteResponse(future.executeId);
                            timeoutResponse.setStartTime(future.start);
                            timeoutResponse.setTimeout(future.timeOut);
                            timeoutResponse.setStatus(2);
                            timeoutResponse.setResult(ProcessResult.newTimeOutResult(DateUtil.getCurrentDateStr() + ": " + future.getTimeoutMessage()));
                            // received timeout result
                            ExecuteFuture.received(timeoutResponse);
                        }
                    }
                    Thread.sleep(200);
                } catch (Throwable e) {
                    // Catching Throwable keeps the single scanner thread alive after a failed
                    // pass.
                    LOG.error("exception occurred when scan the timeout invocation of task execute.", e);
                }
            }
        }
    }

    /**
     * The scanner stops after its current pass. It cannot be restarted, because the static
     * initializer runs only once.
     */
    public static void close() {
        closed.compareAndSet(false, true);
    }

}
