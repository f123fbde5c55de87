package com.tencent.gcloud.transceivertool.command.DetectNet;

import static com.tencent.gcloud.transceivertool.TransceiverManagerTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

public class BoceTaskTest {
    static BoceTask task(String... kv) {
        // putAll lets the caller's pairs replace these base values, so task("port","0") changes
        // only the port.
        HashMap<String, String> m = params("type", "boce", "method", "UDP", "host", "127.0.0.1", "port", "7");
        m.putAll(params(kv));
        return new BoceTask("boce", 9, "boce", m);
    }

    @Test
    public void paramChecksAndDefaults() {
        // Rejected: unknown method HTTP, an empty host, ports 0 and 65536 on either side of the
        // valid range, and a map without type.
        assertFalse(task("method", "HTTP").checkParamValid());
        assertFalse(task("host", "").checkParamValid());
        assertFalse(task("port", "0").checkParamValid());
        assertFalse(task("port", "65536").checkParamValid());
        // task().data is the map the task keeps, so removing type from it and wrapping it in a new
        // task gives a task with no type key.
        HashMap<String, String> noType = task().data;
        noType.remove("type");
        assertFalse(new BoceTask("boce", 9, "boce", noType).checkParamValid());

        // Out-of-range values are replaced rather than rejected: count 101 becomes 5, a
        // 129-character run of x becomes "boce", and a missing v4v6 is filled in as "all".
        BoceTask t = task("count", "101", "content", new String(new char[129]).replace('\0', 'x'));
        assertTrue(t.checkParamValid());
        assertEquals("5", t.data.get("count"));
        assertEquals("boce", t.data.get("content"));
        assertEquals("all", t.data.get("v4v6"));

        // A non-numeric port is caught when executeTask runs its own check: status FAILED and
        // event_code set to the string of ERROR_PARAM_TASK_INVALID's key.
        BoceTask bad = task("port", "x");
        bad.executeTask();
        assertEquals(TaskStatus.FAILED.getKey(), bad.status);
        assertEquals("" + ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), bad.result.get("event_code"));
    }

    @Test
    public void addressFamilyChoice() throws Exception {
        // method XYZ passes the check but sends nothing, so only the address choice is seen
        BoceTask v6only = task("host", "::1", "method", "XYZ");
        // With v4v6 at its default and an IPv6-only host, the task uses IPv6. server_addr is
        // compared as an InetAddress because its text form of ::1 may differ.
        v6only.executeTask();
        assertEquals("6", v6only.result.get("client_iptype"));
        assertEquals(InetAddress.getByName("::1"), InetAddress.getByName(v6only.result.get("server_addr")));

        // Asking for a family the host lacks is not an error: the task still ends DONE, with an
        // empty server_addr.
        BoceTask v4OfV6Host = task("host", "::1", "v4v6", "v4", "method", "XYZ");
        BoceTask v6OfV4Host = task("v4v6", "v6", "method", "XYZ");
        for (BoceTask t : new BoceTask[]{v4OfV6Host, v6OfV4Host}) {
            t.executeTask();
            assertEquals(TaskStatus.DONE.getKey(), t.status);
            assertEquals("", t.result.get("server_addr"));
        }
    }

    @Test
    public void lostPacketsStillCountTheirSendTime() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a port that is very likely unused, so the
        // probe's datagrams go unanswered.
        try (DatagramSocket s = new DatagramSocket()) {
            closedPort = s.getLocalPort();
        }
        BoceTask t = task("port", "" + closedPort, "count", "2");
        t.executeTask();
        // Both packets count as sent and none as received, yet their send time is still summed,
        // and the average is that total divided by the 2 sent.
        assertEquals("2", t.result.get("send_pkg"));
        assertEquals("0", t.result.get("rece_pkg"));
        float total = Float.parseFloat(t.result.get("send_pkg_total_time"));
        assertTrue(total > 0);
        assertEquals(total / 2, Float.parseFloat(t.result.get("send_pkg_avg_time")), 1e-6);
    }

    @Test
    public void statusAndExecuteCount() {
        // A task already DONE is not run again: it turns FAILED with ERROR_STATUS_UNSUPPORT and
        // executeCount stays 0.
        BoceTask done = task("method", "XYZ");
        done.status = TaskStatus.DONE.getKey();
        done.executeTask();
        assertEquals(TaskStatus.FAILED.getKey(), done.status);
        assertEquals(ErrorCode.ERROR_STATUS_UNSUPPORT.getKey(), done.errorCode);
        assertEquals(0, done.executeCount);

        // DOING is accepted, so the task runs and counts one execution.
        BoceTask rerun = task("method", "XYZ");
        rerun.status = TaskStatus.DOING.getKey();
        rerun.executeTask();
        assertEquals(TaskStatus.DONE.getKey(), rerun.status);
        assertEquals(1, rerun.executeCount);

        // At REDO with executeCount already 3, the task is discarded with ERROR_TASK_OVER_MAXIMUM
        // instead of running.
        BoceTask over = task("method", "XYZ");
        over.status = TaskStatus.REDO.getKey();
        over.executeCount = 3;
        over.executeTask();
        assertEquals(TaskStatus.DISCARD.getKey(), over.status);
        assertEquals("" + ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey(), over.result.get("event_code"));
    }

    @Test
    public void reportsOnceWhenFinished() {
        // Standard output is captured because the report shows only as a "report2Tdm boce" line
        // printed there; finally restores it even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            BoceTask t = task("method", "XYZ");
            // One report before executing and two after, yet the count at the end allows a single
            // report line in total, and the task must end in UPLOAD.
            t.reportResult();
            t.executeTask();
            t.reportResult();
            t.reportResult();
            assertEquals(TaskStatus.UPLOAD.getKey(), t.status);
        } finally {
            System.setOut(out);
        }
        // A limit of -1 keeps trailing empty pieces, so the number of pieces minus one equals the
        // number of occurrences even when the output ends with the marker.
        assertEquals(1, log.toString().split("report2Tdm boce", -1).length - 1);
    }
}
