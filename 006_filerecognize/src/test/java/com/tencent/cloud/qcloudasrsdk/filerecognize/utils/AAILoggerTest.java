/*
 * Robolectric tests of AAILogger's two outputs: a listener, fed tag and message joined and
 * filtered by the log level, and a log file under the app's external files folder that takes every
 * level. An error reaches the listener even with the level set below it, and a failed file write
 * is reported once to the platform log.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AAILoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The logger's settings are static, so they are put back after each test or the next test
     * would inherit the listener, level and file output.
     */
    @After
    public void resetLogger() {
        AAILogger.setNeedLogFile(false, context);
        AAILogger.setLoggerListener(null);
        AAILogger.setLogLevel(AAILogger.ERROR_LEVEL);
    }

    @Test
    public void listenerGetsLevelsUpToSetOneAndFileGetsAll() throws Exception {
        List<String> heard = new ArrayList<>();
        // The listener gets tag and message joined with nothing between, so tag T and message warn
        // arrive as Twarn.
        AAILogger.setLoggerListener(heard::add);
        AAILogger.setLogLevel(AAILogger.WARN_LEVEL);
        AAILogger.setNeedLogFile(true, context);

        AAILogger.d("T", "debug");
        AAILogger.i("T", "info");
        AAILogger.w("T", "warn");
        AAILogger.e("T", "error");

        assertEquals(Arrays.asList("Twarn", "Terror"), heard);
        File[] files = new File(context.getExternalFilesDir(null), "TencentVoiceLog").listFiles();
        assertEquals(1, files.length);
        List<String> lines = Collections.emptyList();
        // Polls every 20 ms for up to 5 s, since the four lines may reach the file after the log
        // calls return.
        for (long end = System.currentTimeMillis() + 5000;
                lines.size() < 4 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            lines = Files.readAllLines(files[0].toPath());
        }
        assertEquals(4, lines.size());
        // Only the line ends are checked, so whatever the logger writes before the level is not
        // fixed by this test.
        String[] expected = {"[DEBUG]        T    debug", "[INFO]        T    info",
                "[WARN]        T    warn", "[ERROR]        T    error"};
        for (int i = 0; i < 4; i++) {
            assertTrue(lines.get(i), lines.get(i).endsWith(expected[i]));
        }
    }

    @Test
    public void levelBelowErrorStillLetsErrorsThrough() {
        List<String> heard = new ArrayList<>();
        AAILogger.setLoggerListener(heard::add);
        // With -1 as the level, warn is dropped while error still reaches the listener.
        AAILogger.setLogLevel(-1);

        AAILogger.w("T", "warn");
        AAILogger.e("T", "error");

        assertEquals(Arrays.asList("Terror"), heard);
    }

    @Test
    public void failedFileWriteIsReportedOnce() throws Exception {
        List<String> heard = new ArrayList<>();
        AAILogger.setLoggerListener(heard::add);
        AAILogger.setNeedLogFile(true, context);
        File folder = new File(context.getExternalFilesDir(null), "TencentVoiceLog");
        for (File file : folder.listFiles()) {
            assertTrue(file.delete());
        }
        // With the folder gone, the next file write has nowhere to go.
        assertTrue(folder.delete());

        AAILogger.e("T", "error");

        // Waits up to 5 s for the first report, then 200 ms more so that a second report would be
        // caught by the count.
        for (long end = System.currentTimeMillis() + 5000;
                ShadowLog.getLogsForTag("AAILogger").isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }
        Thread.sleep(200);
        assertEquals(1, ShadowLog.getLogsForTag("AAILogger").size());
        assertEquals(Arrays.asList("Terror"), heard);
    }
}
