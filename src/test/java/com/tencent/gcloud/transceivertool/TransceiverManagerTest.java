package com.tencent.gcloud.transceivertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.transceivertool.command.DetectNet.BoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.TracertTask;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;

import org.junit.Test;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class TransceiverManagerTest {
    /**
     * Reads arguments as key, value pairs: params("a","1","b","2") gives {a=1, b=2}; a repeated
     * key keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    public static HashMap<String, String> params(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Queues every task first, then waits on each in turn: up to 300 polls 50 ms apart, about 15 s
     * per task, before asserting that it reached UPLOAD.
     */
    static void runQueued(TNetCommandTask... tasks) throws InterruptedException {
        for (TNetCommandTask t : tasks) TransceiverManager.getInstance().addTaskList(-1, t);
        for (TNetCommandTask t : tasks) {
            for (int i = 0; i < 300 && t.status != TaskStatus.UPLOAD.getKey(); i++) Thread.sleep(50);
            assertEquals(TaskStatus.UPLOAD.getKey(), t.status);
        }
    }

    static void assertProbed(Map<String, String> r) {
        assertEquals("0", r.get("event_code"));
        assertEquals("127.0.0.1", r.get("server_addr"));
        assertEquals("4", r.get("client_iptype"));
        assertEquals("3", r.get("send_pkg"));
        assertEquals("3", r.get("rece_pkg"));
        assertTrue(Float.parseFloat(r.get("connect_time")) >= 0);
        assertTrue(Float.parseFloat(r.get("rece_pkg_avg_time")) >= 0);
    }

    @Test
    public void workerRunsAndReportsBoceOverUdpAndTcpAndTracert() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick free ports, which are read back with getLocalPort; a backlog
        // of 1 is enough for the single TCP probe.
        try (DatagramSocket udp = new DatagramSocket(0, lo); ServerSocket tcp = new ServerSocket(0, 1, lo)) {
            Thread echo = new Thread(() -> {
                try (Socket s = tcp.accept(); InputStream in = s.getInputStream()) {
                    // Echoes byte by byte until the probe closes the connection and read returns
                    // -1.
                    for (int n; (n = in.read()) >= 0; ) s.getOutputStream().write(n);
                } catch (Exception ignored) {
                }
            });
            echo.start();
            new Thread(() -> {
                byte[] buf = new byte[64];
                try {
                    // Echoes exactly three datagrams, matching count 3 in the UDP task; exceptions
                    // are swallowed so that closing the sockets at the end of the try block ends a
                    // thread still waiting.
                    for (int i = 0; i < 3; i++) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        udp.receive(p);
                        udp.send(p);
                    }
                } catch (Exception ignored) {
                }
            }).start();
            // The method is UDP here and tcp below, so either letter case must be accepted.
            BoceTask u = new BoceTask("boce", 1, "boce", params("type", "boce", "method", "UDP", "host", "127.0.0.1",
                    "port", "" + udp.getLocalPort(), "count", "3", "content", "hi"));
            BoceTask t = new BoceTask("boce", 2, "boce", params("type", "boce", "method", "tcp", "host", "127.0.0.1",
                    "port", "" + tcp.getLocalPort(), "count", "3"));
            TracertTask tr = new TracertTask("tracert", 3, "tracert", params("type", "tracert", "host", "127.0.0.1"));
            runQueued(u, t, tr);
            assertProbed(u.result);
            assertProbed(t.result);
            // The client address reported for the UDP probe must be the manager's own IPv4
            // address.
            assertEquals(TransceiverManager.getInstance().localIp4, u.result.get("client_addr"));
            assertEquals("0", tr.result.get("event_code"));
            // Loopback is a single hop, so the trace must be one entry: hop 1, the address, then
            // digits, dots or spaces, ending in ';'. The message argument shows the actual trace
            // when it fails.
            assertTrue(tr.result.get("trace_info"), tr.result.get("trace_info").matches("1 127\\.0\\.0\\.1 [0-9. ]+;"));
        }
    }
}
