package com.tencent.cloud.task.sdk.core.common;

/**
 * 重试回调
 */
public interface RetryAction {

    /**
     * 执行方法
     */
    Object invoke() throws Throwable;

    /**
     * 获取错误信息
     */
    String errorMessage();

}
