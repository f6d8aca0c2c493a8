package com.tencent.cloud.task.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.cloud.task.sdk.client.config.ClientConfig;
import com.tencent.cloud.task.sdk.client.exception.SchedulerException;
import com.tencent.cloud.task.sdk.client.model.ExecutableTaskData;
import com.tencent.cloud.task.sdk.client.model.ProcessResult;
import com.tencent.cloud.task.sdk.client.spi.ExecutableTask;
import com.tencent.cloud.task.sdk.common.consts.FaultType;
import com.tencent.cloud.task.sdk.common.protocol.message.ActionCmdAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.PushTaskAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.ReportMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.TaskExecuteMeta;
import com.tencent.cloud.task.sdk.core.exception.RemotingException;
import com.tencent.cloud.task.sdk.core.utils.RetryUtil;
import com.tencent.cloud.task.stub.StandInScheduler;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * A worker started with TaskScheduleClient against the stand-in scheduler on 127.0.0.1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkerTest {

    /**
     * A class rule, so the folder exists before start runs and every task log file of the class
     * lands in it.
     */
    @ClassRule
    public static final TemporaryFolder LOG_DIR = new TemporaryFolder();

    private static StandInScheduler scheduler;

    private static TaskScheduleClient client;

    private static int port;

    /** Logs one line and succeeds at once. */
    public static class QuickTask implements ExecutableTask {
        @Override
        public ProcessResult execute(ExecutableTaskData taskData) {
            LogReporter.log(taskData, "hello from " + taskData.getTaskId());
            return ProcessResult.newSuccessResult("done");
        }
    }

    /** Runs longer than the timeouts the tests give it. */
    public static class SlowTask implements ExecutableTask {
        @Override
        public ProcessResult execute(ExecutableTaskData taskData) {
            try {
                // Two seconds is longer than the 300 ms timeout of the timeout test; an interrupt
                // ends the sleep early and the task still returns success.
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
            return ProcessResult.newSuccessResult();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("scheduler.host", "127.0.0.1");
        // Port 0 lets the scheduler take a free port; start returns the one it bound.
        settings.setProperty("scheduler.port", "0");
        scheduler = new StandInScheduler(settings);
        port = scheduler.start();
        client = new TaskScheduleClient();
        client.init(config("worker-1", port));
    }

    private static ClientConfig config(String deviceId, int serverPort) {
        ClientConfig config = new ClientConfig();
        config.setServerIp("127.0.0.1");
        config.setServerPort(serverPort);
        config.setGroupId("group-1");
        config.setDeviceId(deviceId);
        config.setToken("token-1");
        // The key of Const.TASK_LOG_FILE_DIR, pointing file log storage at the temporary folder.
        config.addAttribute("task.log.storage.dir", LOG_DIR.getRoot().getPath());
        return config;
    }

    /**
     * Binds a free port and closes the socket on return, leaving a port no test listens on, so
     * connecting to it fails.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Whether the scheduler holds a connection of the worker, waiting up to 5 s for it to drop. */
    private static boolean connected(String deviceId) throws InterruptedException {
        // Pushes a quick task every 100 ms: a RemotingException means the scheduler has no
        // connection for the device, and pushes that succeed for the whole 5 s mean it is still
        // connected. Each successful push really runs a task on the worker.
        long deadline = System.currentTimeMillis() + 5000;
        do {
            try {
                scheduler.pushTask(deviceId, QuickTask.class.getName(), 5000);
            } catch (RemotingException e) {
                return false;
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < deadline);
        return true;
    }

    @AfterClass
    public static void stop() {
        client.stop();
        scheduler.stop();
    }

    @Test
    public void a_registeredTaskRunsAndIsReportedSuccessfulWithItsLogInAFile() throws Exception {
        // Registration 0 is worker-1's, made in start before any test ran.
        assertEquals("Task-Client-Worker-1.2.0", scheduler.getRegistrations().get(0).getSdkVersion());
        assertEquals("token-1", scheduler.getRegistrations().get(0).getToken().getToken());

        TaskExecuteMeta meta = scheduler.pushTask("worker-1", QuickTask.class.getName(), 5000);
        ReportMessage report = scheduler.awaitReport(meta.getExecuteId(), 5000);

        assertNotNull(report);
        assertEquals(1, report.getTaskState());
        // The logged line and the result text both appear after a colon and a space, so the
        // success message done is written to the log too.
        assertTrue(report.getExecuteLog(), report.getExecuteLog().contains(": hello from " + meta.getTaskId() + "\n"));
        assertTrue(report.getExecuteLog().contains(": done\n"));
        // The file sits at taskId/batchId/executeId/executeLogId.log under the log folder and
        // holds exactly the log text the report carries.
        File logFile = new File(LOG_DIR.getRoot(), String.join(File.separator,
                meta.getTaskId(), meta.getBatchId(), meta.getExecuteId(), meta.getExecuteLogId() + ".log"));
        assertEquals(report.getExecuteLog(), new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8));
        assertTrue(scheduler.getAcks().stream().anyMatch(ack -> ack instanceof PushTaskAckMessage
                && ((PushTaskAckMessage) ack).getTaskMeta().getExecuteId().equals(meta.getExecuteId())));
    }

    @Test
    public void b_taskClassThatCannotBeLoadedIsReportedFailed() throws Exception {
        // The class name cannot be loaded; the report's log carries the not found message and the
        // state is failed.
        TaskExecuteMeta meta = scheduler.pushTask("worker-1", "com.example.NoSuchTask", 5000);
        ReportMessage report = scheduler.awaitReport(meta.getExecuteId(), 5000);

        assertEquals(2, report.getTaskState());
        assertTrue(report.getExecuteLog(), report.getExecuteLog().contains("Class 'com.example.NoSuchTask' is not found"));
    }

    @Test
    public void c_taskOverrunningItsTimeoutIsReportedTimedOut() throws Exception {
        // A 300 ms timeout against a 2 s sleep; waiting only 1500 ms shows the timeout report
        // comes before the task itself ends.
        TaskExecuteMeta meta = scheduler.pushTask("worker-1", SlowTask.class.getName(), 300);
        ReportMessage report = scheduler.awaitReport(meta.getExecuteId(), 1500);

        assertEquals(3, report.getTaskState());
    }

    @Test
    public void d_terminateStopsARunningTerminableTask() throws Exception {
        // SimpleExecutableTask gets 30 s, and the 500 ms pause lets it start its first phase
        // before the terminate arrives.
        TaskExecuteMeta meta = scheduler.pushTask("worker-1", SimpleExecutableTask.class.getName(), 30000);
        Thread.sleep(500);
        scheduler.terminate("worker-1", meta);
        ReportMessage report = scheduler.awaitReport(meta.getExecuteId(), 5000);

        assertEquals(4, report.getTaskState());
        assertTrue(report.getExecuteLog(), report.getExecuteLog().contains("task phrase1 start executing...")
                && report.getExecuteLog().contains("task cancelled"));
        // The terminate command is acknowledged with an ActionCmdAckMessage for the same execute
        // id.
        assertTrue(scheduler.getAcks().stream().anyMatch(ack -> ack instanceof ActionCmdAckMessage
                && ((ActionCmdAckMessage) ack).getTaskMeta().getExecuteId().equals(meta.getExecuteId())));
    }

    @Test
    public void e_workerRegistersAgainAfterTheServerDropsIt() throws Exception {
        // Counts registrations before the drop and waits up to 10 s for exactly one more, showing
        // the worker reconnected on its own; the push after it checks the new connection carries
        // tasks.
        int registrations = scheduler.getRegistrations().size();
        scheduler.dropWorkers();
        long deadline = System.currentTimeMillis() + 10000;
        while (scheduler.getRegistrations().size() == registrations && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(registrations + 1, scheduler.getRegistrations().size());

        TaskExecuteMeta meta = scheduler.pushTask("worker-1", QuickTask.class.getName(), 5000);
        assertEquals(1, scheduler.awaitReport(meta.getExecuteId(), 5000).getTaskState());
    }

    // f and g stop clients, which ends the time-out scanner of every client in the process: they run last
    @Test
    public void f_failFastInitTriesAgainAfterAFailedConnectAndEachStopCloses() throws Exception {
        ClientConfig config = config("worker-2", closedPort());
        config.setFaultType(FaultType.FAILFAST);
        TaskScheduleClient second = new TaskScheduleClient();
        try {
            // Under FAILFAST one failed connect makes init throw.
            second.init(config);
            fail("init connected to a closed port");
        } catch (SchedulerException expected) {
        }
        config.setServerPort(port);
        // The same client object is started twice, so init must work again after a failed init and
        // after stop; each run adds one worker-2 registration.
        for (int run = 1; run <= 2; run++) {
            second.init(config);
            assertEquals(run, scheduler.getRegistrations().stream()
                    .filter(registration -> "worker-2".equals(registration.getToken().getDeviceId())).count());
            second.stop();
            // Each stop must close the connection, or the scheduler would still accept pushes for
            // worker-2.
            assertFalse("connection left open by stop " + run, connected("worker-2"));
        }
    }

    @Test
    public void g_failoverRetriesEndWhenTheClientStops() throws Exception {
        ClientConfig config = config("worker-3", closedPort());
        config.setFaultType(FaultType.FAILOVER);
        TaskScheduleClient retrying = new TaskScheduleClient();
        // Under FAILOVER init returns although the port is closed, leaving the connect retries to
        // run after it.
        retrying.init(config);
        retrying.stop();

        long deadline = System.currentTimeMillis() + 5000;
        // Polls up to 5 s because the retry thread may still be inside a retry when stop returns.
        while (retrying() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertFalse("connect still retried after stop", retrying());
    }

    /**
     * A thread with any RetryUtil frame on its stack counts as a retry still running.
     */
    private static boolean retrying() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(RetryUtil.class.getName())));
    }
}
