/*
 * Base for delayed jobs held in a DelayQueue: it fixes an absolute deadline in epoch milliseconds
 * at construction, reports the time left through getDelay, orders tasks by that time and then by
 * creation sequence, and defines identity by task id.
 */
package com.tencent.cloud.task.sdk.core.timer;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 把需要使用DelayQueue的地方抽象成一个调用者透明的类
 * 使用DelayQueue的任务必须实现的类
 * 1. 重写getDelay方法，返回任务的剩余时间
 * 2. 重写运行任务的方法run
 * 3. 重写compareTo方法，优先级为时间剩余多少的比较
 * 4. 重写equals方法，要求每个任务判断唯一性是根据任务的id区分的
 */
public abstract class DelayTask<T> implements Delayed, Runnable {
    private final String taskId;
    private final T taskMessage;
    private final static AtomicLong SEQ = new AtomicLong(0);

    /**
     * Absolute deadline; a null delayMs fails when unboxed in the constructor.
     */
    private final Long time;

    private final long sequenceNumber;

    public DelayTask(String taskId, Long delayMs,T taskMessage) {
        this.taskId = taskId;
        this.taskMessage = taskMessage;
        this.time = delayMs + System.currentTimeMillis();
        this.sequenceNumber = SEQ.getAndIncrement();
    }

    public DelayTask(Long delayMs, T taskMessage) {
        this(UUID.randomUUID().toString(), delayMs, taskMessage);
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Clamped at zero, so every overdue task reports the same delay and compareTo falls back
        // to sequence order.
        return Math.max(0, unit.convert(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    public T getTaskMessage() {
        return taskMessage;
    }

    @Override
    public int compareTo(Delayed delayedTask) {
        if (delayedTask == this) {
            return 0;
        }
        final long d = (getDelay(TimeUnit.MILLISECONDS) - delayedTask.getDelay(TimeUnit.MILLISECONDS));
        // E.g. two overdue tasks with sequence numbers 3 and 4 both report 0, so 3 sorts first;
        // distinct tasks never compare as 0.
        if (d == 0 && delayedTask instanceof DelayTask) {
            // 剩余时间相同时按创建顺序排序
            return (sequenceNumber - ((DelayTask<?>) delayedTask).getSequenceNumber() < 0L) ? -1 : 1;
        }
        // Another Delayed type with an equal delay is placed after this one.
        return (d == 0)
                ? 1
                : ((d < 0L) ? -1 : 1);
    }



    public long getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DelayTask<?> delayTask = (DelayTask<?>) o;
        return Objects.equals(getTaskId(), delayTask.getTaskId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTaskId());
    }
}
