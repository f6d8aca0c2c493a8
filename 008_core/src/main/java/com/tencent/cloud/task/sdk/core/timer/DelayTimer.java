package com.tencent.cloud.task.sdk.core.timer;

import java.util.concurrent.TimeUnit;

/**
 * 实现一个执行时间延时的计时器
 */
public interface DelayTimer<E> {
    /**
     * 添加延迟任务到计时器
     * @param delayTask 延迟任务
     * @return 是否添加成功
     */
    Boolean add(E delayTask);

    /**
     * 取消延迟任务
     * @param delayTask 延迟任务
     * @return 操作结果
     */
    Boolean remove(E delayTask);

    /**
     * 获取并删除延迟消息
     * @return 延迟任务
     */
    E poll();

    /**
     * 拉取延时任务
     * @param time 拉取时间
     * @param timeUnit 时间单位
     * @return 延迟任务
     * @throws InterruptedException
     */
    E poll(Long time, TimeUnit timeUnit) throws InterruptedException;

    /**
     * 关闭计时器
     * @param now 是否立即关闭
     */
    void shutdown(boolean now);
}
