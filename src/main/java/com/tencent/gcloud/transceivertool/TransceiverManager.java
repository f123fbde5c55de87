/*
 * Any caller can put detection tasks into a shared queue, at any position. The first add starts a
 * single daemon worker. The worker takes the head under the monitor, then runs executeTask and
 * reportResult outside it, so adds are never blocked by a running task. refreshNetworkInfo fills
 * the public fields that the tasks' reports read. Both paths lock the singleton.
 */
package com.tencent.gcloud.transceivertool;

import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Keeps the device's network info for the tasks' reports, and a queue of tasks that one worker thread runs in turn.
 */
public class TransceiverManager {
    private static final String TAG = "TransceiverManager";
    private static final TransceiverManager instance = new TransceiverManager();

    /** 网络接入类型: wifi, mobile, ethernet, another interface's name, or none */
    public String netaccesstype = "";
    /** 网络协议类型: ipv4, ipv6, ipv4ipv6 or none */
    public String netprottype = "";
    /**
     * Filled only by refreshNetworkInfo; empty until then, or when nothing of that kind is found.
     */
    public String localIp4 = "";
    public String localIp6 = "";
    public String localDns4 = "";
    public String localDns6 = "";

    /**
     * Guarded by this object's monitor, which is shared by addTaskList, the worker and
     * refreshNetworkInfo.
     */
    private final LinkedList<TNetCommandTask> taskList = new LinkedList<>();
    private Thread worker;

    public static TransceiverManager getInstance() {
        return instance;
    }

    /**
     * @param index place in the queue; -1 (as the tasks pass it) or past the end appends
     */
    public synchronized void addTaskList(int index, TNetCommandTask task) {
        // With two tasks queued, index -1 or 5 appends at position 2, and index 0 makes the new
        // task the next one to run.
        taskList.add(index < 0 || index > taskList.size() ? taskList.size() : index, task);
        if (worker == null) {
            // The daemon flag keeps a worker that is waiting from holding the process open.
            worker = new Thread(this::runTasks, TAG);
            worker.setDaemon(true);
            worker.start();
        }
        // Wakes the worker if it is waiting on an empty queue.
        notifyAll();
    }

    private void runTasks() {
        while (true) {
            TNetCommandTask task;
            synchronized (this) {
                // The condition is checked again after each wake, so a spurious wakeup cannot
                // remove from an empty list.
                while (taskList.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Removed while the lock is held, and run after it is released.
                task = taskList.removeFirst();
            }
            try {
                task.executeTask();
                task.reportResult();
            } catch (Exception e) {
                LogUtil.e(TAG, String.format("Taskid=%d stopped: %s", task.taskID, e));
            }
        }
    }

    /**
     * Reads the first global IPv4 and IPv6 address of the interfaces that are up, the kind of interface carrying them,
     * and the resolver's name servers.
     */
    public synchronized void refreshNetworkInfo() {
        String ip4 = "", ip6 = "", access = "none";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down and loopback interfaces are skipped.
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    // Link-local addresses are skipped, so only routable addresses are counted.
                    if (addr.isLoopbackAddress() || addr.isLinkLocalAddress()) continue;
                    boolean v4 = addr instanceof Inet4Address;
                    // Only the first address of each family is kept; later IPv4 addresses are
                    // skipped once ip4 is set, and the same holds for IPv6.
                    if (v4 ? !ip4.isEmpty() : !ip6.isEmpty()) continue;
                    if (v4) ip4 = addr.getHostAddress();
                    else ip6 = addr.getHostAddress().split("%")[0];
                    // The access type comes from the interface of the first address kept.
                    if (access.equals("none")) access = accessType(nif.getName());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "refreshNetworkInfo: " + e);
        }
        String dns4 = "", dns6 = "";
        // A missing or unreadable file leaves both DNS values empty and is logged.
        try (BufferedReader reader = new BufferedReader(new FileReader("/etc/resolv.conf"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2 || !parts[0].equals("nameserver")) continue;
                // A literal address resolves without a lookup; a token that is not an address
                // throws, which ends the whole read but keeps the servers already found.
                if (InetAddress.getByName(parts[1]) instanceof Inet4Address) {
                    if (dns4.isEmpty()) dns4 = parts[1];
                } else if (dns6.isEmpty()) {
                    dns6 = parts[1];
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "refreshNetworkInfo: no resolver settings: " + e);
        }
        // Written only after both scans; because failures are caught above, all six fields are
        // always set together.
        netaccesstype = access;
        netprottype = ip4.isEmpty() ? (ip6.isEmpty() ? "none" : "ipv6") : (ip6.isEmpty() ? "ipv4" : "ipv4ipv6");
        localIp4 = ip4;
        localIp6 = ip6;
        localDns4 = dns4;
        localDns6 = dns6;
    }

    /**
     * "wlan0" gives wifi, "rmnet_data0" gives mobile, and an unknown name such as "tun0" is
     * returned unchanged.
     */
    private static String accessType(String nifName) {
        if (nifName.startsWith("wlan")) return "wifi";
        if (nifName.startsWith("rmnet") || nifName.startsWith("ccmni")) return "mobile";
        if (nifName.startsWith("eth")) return "ethernet";
        return nifName;
    }
}
