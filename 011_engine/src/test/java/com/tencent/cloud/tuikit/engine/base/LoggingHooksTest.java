/*
 * Checks that JSON log requests given to PlatformLogger.log and
 * LogToolsAndroid.invokeStaticLogMethod become Android log entries under the requested tag and
 * level. The entries are read back through Robolectric's ShadowLog and compared in call order.
 */
package com.tencent.cloud.tuikit.engine.base;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.tencent.cloud.tuikit.engine.nativestub.NativeEngineState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingHooksTest {
    @Before
    public void setUp() {
        // Resets the native stub state before each test so earlier tests do not affect this one.
        NativeEngineState.reset();
    }

    @Test
    public void nativeLogLinesReachTheLog() {
        PlatformLogger.log("{'api':'writeLog','params':{'level':6,'tag':'engine','message':'enter failed'}}");
        LogToolsAndroid.invokeStaticLogMethod("{'api':'writeLog','params':{'level':4,'tag':'engine','message':'entered'}}");

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            lines.add(item.type + " " + item.msg);
        }
        // Level 6 is expected as Log.ERROR and level 4 as Log.INFO, which are the same numbers in
        // android.util.Log, so the level passes through unchanged.
        assertEquals(asList(Log.ERROR + " enter failed", Log.INFO + " entered"), lines);
    }
}
