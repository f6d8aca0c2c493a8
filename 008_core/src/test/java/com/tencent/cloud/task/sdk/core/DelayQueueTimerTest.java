/*
 * Checks that DelayQueueTimer runs tasks only after their delay has passed, runs them in due-time
 * order, and never runs a task that was removed before it was due.
 */
package com.tencent.cloud.task.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.cloud.task.sdk.core.timer.DelayQueueTimer;
import com.tencent.cloud.task.sdk.core.timer.DelayTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DelayQueueTimerTest {

    private static final List<String> FIRED = new CopyOnWriteArrayList<>();

    private static final CountDownLatch DONE = new CountDownLatch(2);

    /**
     * Carries its due time as the task message; run records its id, with " early" added if it ran
     * before that time.
     */
    static class Recorded extends DelayTask<Long> {
        Recorded(String id, long delayMs) {
            super(id, delayMs, System.currentTimeMillis() + delayMs);
        }

        @Override
        public void run() {
            FIRED.add(getTaskId() + (System.currentTimeMillis() >= getTaskMessage() ? "" : " early"));
            DONE.countDown();
        }
    }

    @Test
    public void tasksFireAfterTheirDelayInDueOrderAndRemovedOnesNever() throws Exception {
        DelayQueueTimer<Recorded> timer = new DelayQueueTimer<>("test-timer", 2);
        timer.start();
        timer.add(new Recorded("late", 400));
        timer.add(new Recorded("removed", 100));
        timer.add(new Recorded("soon", 200));
        // This is a new instance with the same id and a delay of 0, so the test expects removal to
        // match by task id, not by the object that was added.
        timer.remove(new Recorded("removed", 0));

        assertTrue(DONE.await(5, TimeUnit.SECONDS));
        // Pauses after both expected runs so that any further run is recorded before FIRED is
        // checked.
        Thread.sleep(100);
        timer.shutdown(true);
        // Requires the exact list: soon (200 ms) before late (400 ms), neither marked early, and
        // removed absent.
        assertEquals(List.of("soon", "late"), FIRED);
    }
}
