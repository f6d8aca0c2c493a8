package com.tencent.cloud.task.sdk.core.remoting.exchange;

/**
 * future callback
 */
public interface FutureCallback<T> {
    /** 完成response的后续处理工作 */
    void onSuccess(T t);
    /** 处理过程中产生的异常 */
    void onError(Throwable t);
}
