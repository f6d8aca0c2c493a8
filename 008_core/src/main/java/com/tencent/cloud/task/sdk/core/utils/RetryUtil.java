/*
 * Runs a RetryAction up to a given number of attempts, returning the first successful result and
 * rethrowing the last failure.
 */
package com.tencent.cloud.task.sdk.core.utils;

import com.tencent.cloud.task.sdk.core.common.RetryAction;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 重试工具类
 */
public class RetryUtil {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * 重试逻辑
     * @param retryAction 重试执行动作
     * @param maxRetryTime 最大重试次数
     * @param waitIntervalMs 等待间隔
     * @return 执行结果
     * @throws Throwable 执行错误
     */
    public static Object addRetryAction(RetryAction retryAction, int maxRetryTime, long waitIntervalMs) throws Throwable{
        // With maxRetryTime 0 or less the action never runs and null is returned.
        for (int i = 0; i < maxRetryTime; i++) {
            int currentRetryTime = i + 1;
            try {
                return retryAction.invoke();
            }
            catch (Throwable t) {
                // 最后一次还是失败，直接抛出
                if (i == maxRetryTime - 1) {
                    LOG.error("retry action finally failed after retry time: {}, errorMessage: {}",
                            currentRetryTime, retryAction.errorMessage());
                    // The original throwable is rethrown, not wrapped.
                    throw t;
                }
                // Waits only between attempts; e.g. the defaults of 3 attempts and 2000 ms wait
                // about 4 s before the third failure is thrown, and an interrupt shortens a wait
                // without stopping the retries.
                ThreadUtils.waitMs(waitIntervalMs);
                LOG.warn("retry action failed and retry next time. currently retryTime: {}, errorMessage: {}",
                        currentRetryTime, retryAction.errorMessage());
            }
        }
        return null;
    }

    public static Object addRetryAction(RetryAction retryAction) throws Throwable {
        return addRetryAction(retryAction, 3, 2000L);
    }

}
