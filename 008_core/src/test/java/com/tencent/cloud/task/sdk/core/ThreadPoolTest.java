/*
 * Checks that each of the three ThreadPool kinds builds an executor whose threads are named from
 * the URL's task.thread.name and whose maximum size is task.max.threads. It also checks that
 * ThreadUtils.waitMs leaves the thread's interrupt flag set.
 */
package com.tencent.cloud.task.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.core.thread.pool.ThreadPool;
import com.tencent.cloud.task.sdk.core.thread.pool.cache.CacheThreadPool;
import com.tencent.cloud.task.sdk.core.thread.pool.fixed.FixedThreadPool;
import com.tencent.cloud.task.sdk.core.thread.pool.limit.LimitThreadPool;
import com.tencent.cloud.task.sdk.core.utils.ThreadUtils;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

    @Test
    public void eachPoolTypeRunsWorkOnItsNamedThreads() throws Exception {
        // The same URL settings go to each pool, so a pool that ignores them fails with its own
        // name in the message.
        for (ThreadPool pool : new ThreadPool[] {new FixedThreadPool(), new CacheThreadPool(), new LimitThreadPool()}) {
            NodeURL url = new NodeURL();
            url.addAttribute("task.thread.name", "job");
            url.addAttribute("task.max.threads", 3);
            ThreadPoolExecutor executor = pool.getExecutor(url);
            try {
                String thread = executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS);
                assertTrue(pool + " ran on " + thread, thread.startsWith("job-thread-"));
                assertEquals(3, executor.getMaximumPoolSize());
            } finally {
                // Shut down even when an assertion fails, so one pool's threads are not left
                // running into the next pass.
                executor.shutdownNow();
            }
        }
    }

    @Test
    public void interruptEndsAWaitAndStaysSetForTheTask() {
        // The flag is set before the wait, so waitMs is entered already interrupted.
        Thread.currentThread().interrupt();
        ThreadUtils.waitMs(5000);
        // Thread.interrupted both reads and clears the flag, so the interrupt does not leak into
        // later tests on this thread.
        assertTrue("a cancelled task could not see its interrupt", Thread.interrupted());
    }
}
