/*
 * Runs a traceroute-style path probe by calling the system ping or ping6 command with increasing
 * TTL values and parsing its text output. executeTask advances the task status, has
 * checkParamValid validate and correct the parameters, resolves the host, keeps the first IPv4 and
 * first IPv6 address, and runs doTraceCmd for the family chosen by the "v4v6" parameter.
 * doTraceCmd calls pingCmd once per hop to find the responding router, then pings that router
 * again to measure delay, using parseIpFromPing and parseDelayFromPing on the output. Results
 * collect in the shared result map, which reportResult sends once the status is no longer pending.
 */
package com.tencent.gcloud.transceivertool.command.DetectNet;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Traceroute 4/6网络探测
 */
public class TracertTask extends TNetCommandTask {
    /**
     * Substrings searched in lowercased ping output: the two TTL-exceeded markers identify an
     * intermediate router's reply for IPv4 and IPv6, while MATCH_TTL_IP identifies a reply from
     * the probed address itself.
     */
    final String MATCH_TTL_EXCEEDED_4 = "time to live exceeded";
    final String MATCH_TTL_EXCEEDED_6 = "time exceeded: hop limit";
    final String MATCH_TTL_IP = "icmp_seq=1 ttl=";
    final String MATCH_TARGET_PKG_LOSS = "packet loss";
    final String MATCH_TARGET_PKG_TRANS = "packets transmitted";
    final String MATCH_TARGET_PKG_RTT = "min/avg/max";
    /**
     * Set once this instance has queued a separate IPv6 task, so a REDO run of the same instance
     * does not queue a second one.
     */
    private boolean hasDevided = false; // 标记是否已经分化了一个v6的task

    /**
     * @param _name 任务名称
     * @param _taskid TNetCommandTask唯一ID
     * @param _type 上报给Tdm时的key值
     * @param _data 探测的param
     */
    public TracertTask(String _name, long _taskid, String _type, HashMap<String, String> _data) {
        name = _name;
        taskID = _taskid;
        type = _type;
        // Parameters are copied into a map owned by this task, because checkParamValid writes
        // corrected values back into data.
        data = new HashMap<>();
        data.putAll(_data);
        // Every reported key is pre-filled with an empty string, so the report carries the full
        // key set even when execution stops early.
        result = new HashMap<>();
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("client_type", "");
        result.put("client_iptype", "");
        result.put("client_addr", "");
        result.put("server_addr", "");
        result.put("local_dns", "");
        result.put("domain", "");
        result.put("network_type", "");
        result.put("size", "");
        result.put("count", "");
        result.put("maxHops", "");
        result.put("method", "");
        result.put("trace_info", "");
        result.put("dns_resolve_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    /**
     * 执行探测
     */
    @Override
    public void executeTask() {
        // event_total_time in the finally block is measured from here, including the status
        // checks.
        long taskExecuteStartTime = System.currentTimeMillis();

        // 设置任务状态
        if (status == TaskStatus.TODO.getKey()) {
            status = TaskStatus.DOING.getKey();
        } else if (status == TaskStatus.DOING.getKey()) {
            // A second call while still DOING counts as a retry; a task already in REDO is
            // accepted unchanged by the empty branch.
            status = TaskStatus.REDO.getKey();
        } else if (status == TaskStatus.REDO.getKey()) {
        } else {
            LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!", taskID, status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }
        LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Begin,Current status is %d ", taskID, status));
        LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s", taskID, taskID, name, type, data.toString()));
        try {
            // 检测重复执行
            executeCount++;
            // The counter is incremented before the check, so if MAX_EXECUTE_COUNT is N, the
            // (N+1)th call is discarded; the finally block still records event_code for it.
            if (executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Discard: it has run %d times", taskID, executeCount));
                status = TaskStatus.DISCARD.getKey();
                errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }
            // 检测参数合法性,修正非法项,如果host为空则直接失败
            if (!checkParamValid()) {
                LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Fail: checkParamValid false", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            String hostName = "";

            // 刷新本地网络信息
            TransceiverManager.getInstance().refreshNetworkInfo();
            // Network info is refreshed just before this, so the local IP, DNS and network type
            // fields read below describe the current connection.
            hostName = data.get("host");

            // These parses receive values that checkParamValid has already checked or replaced
            // with defaults.
            int method = Integer.valueOf(data.get("method")).intValue();
            int maxHops = Integer.valueOf(data.get("maxHops")).intValue();

            // 初始化参数到结果体中
            result.put("size", data.get("size"));
            result.put("count", data.get("count"));
            result.put("method", data.get("method"));
            result.put("maxHops", data.get("maxHops"));
            result.put("domain", hostName);
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);

            // 解析域名
            long queryDnsStartTime = System.currentTimeMillis();
            ArrayList<String> hostList = NetUtil.getIPByLocalDns(hostName);
            long queryDnsEndTime = System.currentTimeMillis();
            // DNS resolution time in milliseconds, measured around the local DNS lookup only.
            result.put("dns_resolve_time", String.valueOf(queryDnsEndTime - queryDnsStartTime));

            String ip4 = null, ip6 = null;
            // Each resolved entry is classified by address family, and only the first of each
            // family is kept; for example, a list of two IPv4 entries followed by one IPv6 entry
            // gives ip4 as the first IPv4 entry and ip6 as the IPv6 entry.
            for (int i = 0; i < hostList.size(); i++) {
                if (InetAddress.getByName(hostList.get(i)) instanceof Inet6Address) {
                    if (ip6 == null) {
                        ip6 = hostList.get(i);
                    }
                } else if (InetAddress.getByName(hostList.get(i)) instanceof Inet4Address) {
                    if (ip4 == null) {
                        ip4 = hostList.get(i);
                    }
                }
            }
            LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s", taskID, ip4, ip6, data.get("v4v6")));
            // The mode comparison ignores case; a value that is none of all, v6 or v4 matches no
            // branch, so no trace runs and the status still becomes DONE.
            if (data.get("v4v6").compareToIgnoreCase("all") == 0) {
                String traceInfo = "";
                // Without an IPv4 address, the address fields stay empty and traceInfo stays ""
                // unless the IPv6 branch below fills them.
                if (ip4 == null) {
                } else {
                    // 上报本地出口IP
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    // 上报服务器IP
                    result.put("server_addr", ip4);
                    // 上报本地DNS
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    // 上报本地网卡类型 ipv4/ipv6
                    result.put("client_iptype", "4");

                    traceInfo = doTraceCmd(ip4, data.get("count"), data.get("size"), method, maxHops);
                }

                // IPv6 is handled here only when an IPv6 address exists and this instance has not
                // already split it into its own task.
                if (ip6 == null || hasDevided) {
                } else {
                    // With only an IPv6 address, the trace runs inline and the result fields
                    // describe IPv6; with both addresses, IPv6 goes to a queued task and this task
                    // reports only the IPv4 route.
                    if (ip4 == null) {
                        // 上报本地出口IP
                        result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        // 上报服务器IP
                        result.put("server_addr", ip6);
                        // 上报本地DNS
                        result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        // 上报本地网卡类型 ipv4/ipv6
                        result.put("client_iptype", "6");

                        // 从头开始tracert
                        traceInfo = doTraceCmd(ip6, data.get("count"), data.get("size"), method, maxHops);
                    } else {
                        // 将ipv6单独作为一个新的task
                        HashMap<String, String> ipv6Data = new HashMap<>();
                        // The queued task gets the already corrected parameters, the same name and
                        // taskID, and v4v6 forced to "v6", so it takes the v6 branch and never
                        // splits again.
                        ipv6Data.putAll(data);
                        ipv6Data.put("v4v6", "v6");
                        TransceiverManager.getInstance().addTaskList(-1, new TracertTask(name, taskID, "tracert", ipv6Data));
                        LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Host %s has v6 ip,so auto add a new task\nipv4=%s,ipv6=%s,v4v6=%s", taskID, hostName, ip4, ip6, data.get("v4v6")));
                        hasDevided = true;
                    }
                }


                // 更新包含ip4 or ip6路径的整条线路
                result.put("trace_info", traceInfo);
            } else if (data.get("v4v6").compareToIgnoreCase("v6") == 0) {
                // An explicit v6 request has no IPv4 fallback: trace_info stays "" when the host
                // has no IPv6 address.
                String traceInfo = "";
                if (ip6 == null) {
                } else {
                    // 上报本地出口IP
                    result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    // 上报服务器IP
                    result.put("server_addr", ip6);
                    // 上报本地DNS
                    result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    // 上报本地网卡类型 ipv4/ipv6
                    result.put("client_iptype", "6");

                    // 执行命令
                    traceInfo = doTraceCmd(ip6, data.get("count"), data.get("size"), method, maxHops);
                }
                // 更新执行结果
                result.put("trace_info", traceInfo);
            } else if (data.get("v4v6").compareToIgnoreCase("v4") == 0) {
                // An explicit v4 request has no IPv6 fallback: trace_info stays "" when the host
                // has no IPv4 address.
                String traceInfo = "";
                if (ip4 == null) {
                } else {
                    // 上报本地出口IP
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    // 上报服务器IP
                    result.put("server_addr", ip4);
                    // 上报本地DNS
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    // 上报本地网卡类型 ipv4/ipv6
                    result.put("client_iptype", "4");

                    // 执行命令
                    traceInfo = doTraceCmd(ip4, data.get("count"), data.get("size"), method, maxHops);
                }
                // 更新执行结果
                result.put("trace_info", traceInfo);
            }

            // 执行成功,设置状态为DONE
            status = TaskStatus.DONE.getKey();
        } catch (Exception ex) {
            // Any exception, including the RuntimeException thrown when a ping process cannot run,
            // marks the whole task FAILED.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Fail:\n%s", taskID, ex.toString()));
        } finally {
            LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d End! ", taskID));
            long taskExecuteEndTime = System.currentTimeMillis();
            // The finally block also runs after the early returns inside the try, so the
            // over-count and invalid-parameter paths still record their event_code and elapsed
            // time.
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(taskExecuteEndTime - taskExecuteStartTime));
        }
    }

    /**
     * Tracert探测 参数检查
     * @return 返回是否合法
     */
    @Override
    public boolean checkParamValid() {
        // Only a missing "type" key or a missing, null or empty host fails validation; the numeric
        // parameters are corrected in place instead of rejected.
        if (data == null) {
            return false;
        }

        if (!data.containsKey("type")) {
            return false;
        }

        if (!data.containsKey("host")) {
            return false;
        }

        if (data.get("host") == null) {
            return false;
        }

        if (data.get("host").length() < 1) {
            return false;
        }

        // maxHops must parse and lie in 1 to 32; for example, "40", "abc" or a missing key all
        // become DEFAULT_TRACERT_MAX_HOP.
        try {
            int maxHops = Integer.valueOf(data.get("maxHops")).intValue();
            if (maxHops <= 32 && maxHops >= 1) {
            } else {
                data.put("maxHops", String.valueOf(ConfigConsts.DEFAULT_TRACERT_MAX_HOP));
            }
        } catch (Exception ex) {
            data.put("maxHops", String.valueOf(ConfigConsts.DEFAULT_TRACERT_MAX_HOP));
        }

        try {
            int method = Integer.valueOf(data.get("method")).intValue();
            // method is kept only in 1 to 9; doTraceCmd compares it with DEFAULT_TRACERT_METHOD to
            // decide whether a silent hop ends the trace.
            if (method <= 9 && method >= 1) {
            } else {
                data.put("method", String.valueOf(ConfigConsts.DEFAULT_TRACERT_METHOD));
            }
        } catch (Exception ex) {
            data.put("method", String.valueOf(ConfigConsts.DEFAULT_TRACERT_METHOD));
        }

        try {
            int count = Integer.valueOf(data.get("count")).intValue();
            // count is kept in 1 to 10 and otherwise falls back to the ping default; it sets how
            // many delay probes are sent to each hop.
            if (count <= 10 && count >= 1) {
            } else {
                data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
            }
        } catch (Exception ex) {
            data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
        }

        try {
            int size = Integer.valueOf(data.get("size")).intValue();
            // size is kept in 1 to 64 and otherwise falls back to the ping default; it applies
            // only to the delay probes, since hop discovery always uses 32.
            if (size <= 64 && size >= 1) {
            } else {
                data.put("size", String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
            }
        } catch (Exception ex) {
            data.put("size", String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
        }

        // A missing or null mode defaults to "all", which traces both address families.
        if (!data.containsKey("v4v6") || data.get("v4v6") == null) {
            data.put("v4v6", "all");
        }

        return true;
    }

    /**
     * Tracert探测 上报
     */
    @Override
    public void reportResult() {
         LogUtil.i(TAG, "report status=" + status);
        // Reporting is skipped while the task is pending or already uploaded, so the result is
        // sent once, after DONE, FAILED, DISCARD or any other status.
        if (status == TaskStatus.UPLOAD.getKey() || status == TaskStatus.REDO.getKey() || status == TaskStatus.DOING.getKey() || status == TaskStatus.TODO.getKey()) {
            return;
        }
        // 调用tdm上报
        ReportBase.getInstance().report2Tdm(type, result);
        // 更新任务状态
        status = TaskStatus.UPLOAD.getKey();
    }

    /**
     * 执行Traceroute命令
     * @param serverIp 目标IP
     * @param count ping包数量
     * @param size  ping包大小
     * @param method 探测算法
     * @param maxHops 探测最大跳数
     * @return 整个traceroute结论
     */
    private String doTraceCmd(String serverIp, String count, String size, int method, int maxHops) {
        // 执行的最终输出结果
        StringBuilder builder = new StringBuilder();

        // 使用PING模拟Traceroute探测线路 遍历ttl
        for (int ttl = 1; ttl <= maxHops; ttl++) {
            // One 32-byte probe with this TTL; the router where the TTL runs out answers with a
            // time-exceeded message, which reveals the hop address.
            String cmdRawOut = pingCmd("1", "32" ,String.valueOf(ttl), serverIp);
            String ip = parseIpFromPing(cmdRawOut);
            String duration = "*";
            // The hop address is pinged again with the requested count and size and TTL 30 to
            // measure its delay.
            if (ip != null && ip.length() != 0) {
                // 如果正常返回包则继续校验此IP是否连通
                cmdRawOut = pingCmd(count, size, "30", ip);
                duration = parseDelayFromPing(cmdRawOut);
            } else {
                // A hop with no parsable reply ends the trace when method equals
                // DEFAULT_TRACERT_METHOD; otherwise it is recorded as "***" with duration "*" and
                // the next TTL is tried.
                if(method == ConfigConsts.DEFAULT_TRACERT_METHOD){
                    break;
                }
                ip = "***";
            }
            builder.append(String.format("%d %s %s;", ttl, ip, duration));
            // Tracing stops once the hop address equals the target; the comparison ignores case so
            // that IPv6 hex digits match. Otherwise it continues until maxHops.
            if (ip.compareToIgnoreCase(serverIp) == 0) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * 执行ping命令
     * @param count     ping包个数
     * @param size      ping包大小
     * @param ttl       ping包ttl
     * @param serverIp  ping的目标IP
     */
    private String pingCmd(String count, String size, String ttl, String serverIp) {
        StringBuilder output = new StringBuilder();
        ArrayList<String> cmd = new ArrayList();

        // A colon only appears in IPv6 literals, so it selects ping6.
        if (serverIp.contains(":")) {
            cmd.add("ping6");
        } else {
            cmd.add("ping");
        }
        // Arguments: -c probe count, -s payload size, -i 0.2-second interval, -w 1-second deadline
        // limiting each call, and -t carrying the TTL.
        cmd.add("-c");
        cmd.add(count);
        cmd.add("-s");
        cmd.add(size);
        cmd.add("-i");
        cmd.add("0.2");
        cmd.add("-w");
        cmd.add("1");
        cmd.add("-t");
        cmd.add(ttl);
        cmd.add(serverIp);

        Process process = null;
        InputStreamReader reader = null;
        LineNumberReader inputreader = null;
        try {
            process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
            // Standard error is read to its end first, then standard output, and both go into one
            // string, so the parsers find the reply lines whichever stream carries them.
            InputStreamReader errReader = new InputStreamReader(process.getErrorStream());
            inputreader = new LineNumberReader(errReader);
            String line;
            while ((line = inputreader.readLine()) != null) {
                output.append(line);
                output.append("\n");
            }

            reader = new InputStreamReader(process.getInputStream());
            inputreader = new LineNumberReader(reader);
            while ((line = inputreader.readLine()) != null) {
                output.append(line);
                output.append("\n");
            }
        } catch (Exception ex) {
            // A ping that can't run fails the task.
            throw new RuntimeException(ex);
        } finally {
            // Cleanup errors are only printed, so the collected output is still returned.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
                if (inputreader != null) {
                    inputreader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return output.toString();
    }

    /**
     * 解析ping命令的结果
     * @param input 输入的ping结果
     * @return 解析得到的IP
     */
    private String parseIpFromPing(String input) {
        String outIp = "";
        if (input != null && input.length() > 0) {
            input = input.toLowerCase();
            try {
                // 解析IPV4的IP
                if (input.contains(MATCH_TTL_EXCEEDED_4)) {
                    String[] rows = input.split(MATCH_TTL_EXCEEDED_4)[0].split("\n");
                    if (rows.length > 0) {
                        outIp = rows[rows.length - 1].split(":")[0].split(" ")[1];
                    }
                } else if (input.contains(MATCH_TTL_EXCEEDED_6)) {
                    // IPv6 case: the line is trimmed and split only on spaces, because the address
                    // itself contains colons.
                    String[] rows = input.split(MATCH_TTL_EXCEEDED_6)[0].split("\n");
                    if (rows.length > 0) {
                        outIp = rows[rows.length - 1].trim().split(" ")[1];
                    }
                } else if (input.contains("time=") && input.contains(MATCH_TTL_IP)) {
                    String[] rows = input.split(MATCH_TTL_IP)[0].split("\n");
                    if (rows.length > 0) {
                        String[] ipInfo = rows[rows.length - 1].trim().split(" ");
                        outIp = ipInfo[ipInfo.length-1];
                        if (outIp.endsWith(":")) {
                            outIp = outIp.substring(0, outIp.length()-1);
                        }
                    }
                }
            } catch (Exception ex) {
                // A line that does not split as expected leaves outIp as "", which doTraceCmd
                // treats as a silent hop.
                ex.printStackTrace();
            }
        }
        return outIp;
    }

    /**
     * 解析ping命令的结果
     * @param input 输入的ping结果
     * @return 解析得到的延时
     */
    private String parseDelayFromPing(String input) {
        String outDelay = "";
        if (input != null && input.length() > 0) {
            input = input.toLowerCase();
            try {
                String[] rows = input.split("\\n");
                for(String row: rows) {
                    // 扫描icmp_seq ttl time
                    if (row.contains("icmp_seq=") && row.contains("ttl=") && row.contains("time=")) {
                        // The token after "time=" up to the next space is appended, so two replies
                        // with "time=3.1 ms" and "time=2.9 ms" give "3.1 2.9"; no matching line
                        // gives "".
                        outDelay = String.format("%s %s", outDelay, row.split("time=")[1].split(" ")[0]);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return outDelay.trim();
    }
}
