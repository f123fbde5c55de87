/*
 * The network-detection example (README): a BoceTask against a UDP echo started here on 127.0.0.1 and a
 * TracertTask to 127.0.0.1, both run by TransceiverManager's worker; prints each result map.
 * Plain Java: java -cp target/classes:target/test-classes example.TransceiverExample
 */
package example;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.DetectNet.BoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.TracertTask;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.TreeMap;

public class TransceiverExample {
    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free loopback port; closing the socket at the end of the
        // try makes receive throw, which ends the echo loop.
        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread echoThread = new Thread(() -> {
                byte[] buf = new byte[1500];
                try {
                    // Each packet is sent back to where it came from: after receive, the packet
                    // holds the sender's address and the received length. The loop reuses one
                    // buffer.
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        echo.receive(p);
                        echo.send(p);
                    }
                } catch (Exception closed) {
                }
            });
            // Daemon, so the blocked echo thread never keeps the JVM running after main returns.
            echoThread.setDaemon(true);
            echoThread.start();

            HashMap<String, String> boce = new HashMap<>();
            boce.put("type", "boce");
            boce.put("method", "UDP");
            boce.put("host", "127.0.0.1");
            // The echo socket's own port, so each UDP probe gets an answer.
            boce.put("port", String.valueOf(echo.getLocalPort()));
            boce.put("count", "4");
            boce.put("content", "hello");
            HashMap<String, String> tracert = new HashMap<>();
            tracert.put("type", "tracert");
            tracert.put("host", "127.0.0.1");

            TNetCommandTask[] tasks = {new BoceTask("boce", 1, "boce", boce), new TracertTask("tracert", 2, "tracert", tracert)};
            for (TNetCommandTask task : tasks) TransceiverManager.getInstance().addTaskList(-1, task);
            for (TNetCommandTask task : tasks) {
                // Polls every 50 ms, up to 600 times (30 s), until the task reaches the UPLOAD
                // status, then prints the result whether or not it got there. The second task's
                // wait starts only after the first one's ends.
                for (int i = 0; i < 600 && task.status != TaskStatus.UPLOAD.getKey(); i++) Thread.sleep(50);
                // Copies the result into a TreeMap so the keys print in sorted order.
                System.out.println("== " + task.name + " result: " + new TreeMap<>(task.result));
            }
        }
    }
}
