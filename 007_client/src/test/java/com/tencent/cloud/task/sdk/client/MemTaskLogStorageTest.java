/*
 * Checks that two-argument writes append, that append false replaces the text, and that a removing
 * read empties the path.
 */
package com.tencent.cloud.task.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.cloud.task.sdk.client.log.MemTaskLogStorage;

import org.junit.Test;

public class MemTaskLogStorageTest {

    @Test
    public void memoryLogsAppendAndAreDrainedByARemovingRead() throws Throwable {
        MemTaskLogStorage storage = new MemTaskLogStorage();
        String path = "t1/b1/e1/l1.log";
        storage.writeLog(path, "line 1\n");
        // An empty append leaves the text as it was.
        storage.writeLog(path, "");
        storage.writeLog(path, "line 2\n");
        assertEquals("line 1\nline 2\n", storage.readLog(path, false));

        storage.writeLog(path, "only line\n", false);
        assertEquals("only line\n", storage.readLog(path, true));
        // Null here shows the removing read dropped the entry.
        assertNull(storage.readLog(path));
    }
}
