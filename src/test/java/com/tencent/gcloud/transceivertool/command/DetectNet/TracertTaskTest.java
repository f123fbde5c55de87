/*
 * Checks TracertTask's parameter validation: type and host are both required, and out-of-range or
 * unparsable options are reset to defaults rather than rejected.
 */
package com.tencent.gcloud.transceivertool.command.DetectNet;

import static com.tencent.gcloud.transceivertool.TransceiverManagerTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TracertTaskTest {
    @Test
    public void paramChecksAndDefaults() {
        assertFalse(new TracertTask("t", 1, "tracert", params("type", "tracert")).checkParamValid());
        assertFalse(new TracertTask("t", 1, "tracert", params("host", "127.0.0.1")).checkParamValid());

        // Expected resets: maxHops 33 becomes 30, method 0 becomes 1, count 11 becomes 5, size x
        // becomes 32, and a missing v4v6 becomes all.
        TracertTask t = new TracertTask("t", 1, "tracert", params("type", "tracert", "host", "127.0.0.1",
                "maxHops", "33", "method", "0", "count", "11", "size", "x"));
        assertTrue(t.checkParamValid());
        assertEquals("30", t.data.get("maxHops"));
        assertEquals("1", t.data.get("method"));
        assertEquals("5", t.data.get("count"));
        assertEquals("32", t.data.get("size"));
        assertEquals("all", t.data.get("v4v6"));
    }
}
