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

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class BoceTask extends TNetCommandTask {
    /**
     * Set once this instance has queued its IPv6 copy, so running the same object again (for
     * example as REDO) does not queue a second copy. The copy itself starts with this flag false,
     * but its v4v6 is "v6", so it never reaches the splitting branch.
     */
    private boolean hasDevided = false;

    /**
     * Copies the incoming map into a new `data` map, so the defaults that checkParamValid writes
     * do not touch the caller's map. Every result key is preset to an empty string, so a report
     * carries the full key set even when no probe runs. Each instance draws its own event_id, so a
     * queued IPv6 copy shares taskid and name but reports a different event_id.
     */
    public BoceTask(String name, long taskID, String type, HashMap<String,String> map) {
        super();
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<String,String>();
        this.data.putAll(map);
        this.result = new HashMap<String,String>();

        // 传入taskID
        this.result.put("taskid",String.valueOf(taskID));
        // 每次检测生成一个唯一的event_id
        this.result.put("event_id",CosSigUtil.getUUID());
        // 执行事件的类型,即任务名
        this.result.put("event_type",name);
        // 发起端的网络协议类型
        this.result.put("client_type","");
        // 发起侧IP类型,4,6
        this.result.put("client_iptype","");
        // 客户端使用的本地ip
        this.result.put("client_addr","");
        // 表示服务器的地址
        this.result.put("server_addr","");
        // 客户端使用的本地dns
        this.result.put("local_dns","");
        // 表示探测的域名
        this.result.put("domain","");
        // 表示使用的什么协议,目前支持UDP、TCP
        this.result.put("protocol","");
        // 表示用的哪个端口
        this.result.put("port","");
        // 发起端的网络接入类型
        this.result.put("network_type","");

        // 表示发送包的个数
        this.result.put("send_pkg","");
        // 表示收到包的个数
        this.result.put("rece_pkg","");
        // 表示发出去的包的总延时
        this.result.put("send_pkg_total_time","");
        // 表示收到回复的包的总延时
        this.result.put("rece_pkg_total_time","");
        // 表示发出去包的平均延时
        this.result.put("send_pkg_avg_time","");
        // 表示收到包的平均延时
        this.result.put("rece_pkg_avg_time","");
        // 域名解析使用的时间
        this.result.put("dns_resolve_time","");
        // 表示建链的时间
        this.result.put("connect_time","");
        // 此次执行的结果码
        this.result.put("event_code","");
        // 任务执行时间
        this.result.put("event_total_time","");
    }

    @Override
    public void executeTask()
    {
        // Taken before the status check. The unsupported-status branch below returns outside the
        // try block, so its finally never runs; in that case event_code and event_total_time keep
        // their empty defaults.
        long beginTime = System.currentTimeMillis();

        if( this.status == TaskStatus.TODO.getKey()){
            this.status = TaskStatus.DOING.getKey();
        }
        else if( this.status == TaskStatus.DOING.getKey()){
            this.status = TaskStatus.REDO.getKey();
        }
        else if( this.status == TaskStatus.REDO.getKey()){
            // REDO: run again with the status unchanged
        }
        else {
            LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",
                    this.taskID,this.status));
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }

        LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d Begin,Current status is %d ",this.taskID,this.status));
        LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s",
                this.taskID,this.taskID,this.name,this.type,this.data.toString()));

        try {
            // The count rises before the limit check. With MAX_EXECUTE_COUNT at N, the N+1th call
            // is discarded. That return is inside the try, so the finally still records event_code
            // and event_total_time.
            this.executeCount++;
            if ( this.executeCount > ConfigConsts.MAX_EXECUTE_COUNT ){
                LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d Discard: it has run %d times", this.taskID, this.executeCount));
                this.status = TaskStatus.DISCARD.getKey();
                this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            // 检查参数是否合法
            if (!this.checkParamValid()) {
                // checkParamValid has already normalized count, content and v4v6 at this point.
                // That is why Integer.valueOf on count and the v4v6 comparisons below cannot meet
                // a missing value.
                LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d Failed: checkParamValid false", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // Refreshes the shared network fields before netaccesstype, netprottype and the local
            // IP and DNS values are read below.
            TransceiverManager.getInstance().refreshNetworkInfo();

            String host = "";
            String ipv4 = null;
            String ipv6 = null;
            // Starts empty, so if no address of the wanted family exists, or the method is neither
            // UDP nor TCP, no packet fields are filled but the task still ends DONE.
            ArrayList<String> resultList = new ArrayList<String>();

            this.result.put("domain", this.data.get("host"));
            this.result.put("protocol", this.data.get("method"));
            this.result.put("port", this.data.get("port"));
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_type", TransceiverManager.getInstance().netprottype);

            long dnsBeginTime = System.currentTimeMillis();
            // dns_resolve_time measures only this lookup, not the address classification that
            // follows.
            ArrayList<String> iplist = NetUtil.getIPByLocalDns(this.data.get("host"));
            this.result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - dnsBeginTime));
            // Only the first address of each family is kept. For example, the list [v4a, v6a, v4b]
            // gives ipv4 = v4a and ipv6 = v6a, and v4b is ignored.
            for (int i = 0; i < iplist.size(); i++) {
                if (InetAddress.getByName(iplist.get(i)) instanceof Inet6Address) {
                    if (ipv6 == null)
                        ipv6 = iplist.get(i);
                } else if (InetAddress.getByName(iplist.get(i)) instanceof Inet4Address) {
                    if (ipv4 == null)
                        ipv4 = iplist.get(i);
                }
            }

            // The match ignores case, so "ALL" or "All" also selects this branch. A v4v6 value
            // other than all, v4 or v6 matches no branch and leaves resultList empty.
            if (this.data.get("v4v6").compareToIgnoreCase("all") == 0) {
                if (ipv4 != null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr", ipv4);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype", "4");

                    host = ipv4;

                    // The method check only requires three characters, so a value like "ICM"
                    // passes validation but sends nothing here.
                    if (this.data.get("method").compareToIgnoreCase("UDP") == 0) {
                        resultList = NetUtil.sendUDPClient(host, this.data.get("port"),
                                Integer.valueOf(this.data.get("count")), this.data.get("content"));
                    } else if (this.data.get("method").compareToIgnoreCase("TCP") == 0) {
                        resultList = NetUtil.sendTCPClient(host, this.data.get("port"),
                                Integer.valueOf(this.data.get("count")), this.data.get("content"));
                    }
                }

                /* v4v6为all时: 仅有ipv6则直接探测ipv6, 同时有ipv4和ipv6则另加一个v6子任务. */
                if( ipv6 != null && !hasDevided ){
                    // With only an IPv6 address, this task probes it directly and fills IPv6 local
                    // address and DNS fields instead of the IPv4 ones.
                    if( ipv4 == null ){
                        this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        this.result.put("server_addr", ipv6);
                        this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        this.result.put("client_iptype", "6");

                        host = ipv6;

                        if (this.data.get("method").compareToIgnoreCase("UDP") == 0) {
                            resultList = NetUtil.sendUDPClient(host, this.data.get("port"),
                                    Integer.valueOf(this.data.get("count")), this.data.get("content"));
                        } else if (this.data.get("method").compareToIgnoreCase("TCP") == 0) {
                            resultList = NetUtil.sendTCPClient(host, this.data.get("port"),
                                    Integer.valueOf(this.data.get("count")), this.data.get("content"));
                        }
                    }
                    else{
                        // With both families present, this task keeps the IPv4 result, and a
                        // separate task with the same name and taskID but v4v6 "v6" probes IPv6
                        // later. Each task sends its own report.
                        HashMap<String,String> ipv6Data = new HashMap<String,String>();
                        ipv6Data.putAll(this.data);
                        ipv6Data.put("v4v6","v6");

                        TransceiverManager.getInstance().addTaskList(-1,new BoceTask(this.name,this.taskID,"boce",ipv6Data));
                        LogUtil.i(TAG, String.format("[BoceTask.executeTask] Taskid=%d Host %s has v6 ip,so auto add a new task\nipv4=%s,ipv6=%s,v4v6=%s",
                                this.taskID,this.data.get("host"),ipv4,ipv6,this.data.get("v4v6")));
                        // Set after queuing, so a later run of this object skips the split. If the
                        // queued task's v6 address is present, it takes the v6 branch, not this
                        // one.
                        hasDevided = true;
                    }
                }
            } else if (this.data.get("v4v6").compareToIgnoreCase("v4") == 0) {
                if (ipv4 != null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr", ipv4);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype", "4");

                    host = ipv4;

                    if (this.data.get("method").compareToIgnoreCase("UDP") == 0) {
                        resultList = NetUtil.sendUDPClient(host, this.data.get("port"),
                                Integer.valueOf(this.data.get("count")), this.data.get("content"));
                    } else if (this.data.get("method").compareToIgnoreCase("TCP") == 0) {
                        resultList = NetUtil.sendTCPClient(host, this.data.get("port"),
                                Integer.valueOf(this.data.get("count")), this.data.get("content"));
                    }
                }
            } else if (this.data.get("v4v6").compareToIgnoreCase("v6") == 0) {
                if (ipv6 != null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    this.result.put("server_addr", ipv6);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    this.result.put("client_iptype", "6");

                    host = ipv6;

                    if (this.data.get("method").compareToIgnoreCase("UDP") == 0) {
                        resultList = NetUtil.sendUDPClient(host, this.data.get("port"),
                                Integer.valueOf(this.data.get("count")), this.data.get("content"));
                    } else if (this.data.get("method").compareToIgnoreCase("TCP") == 0) {
                        resultList = NetUtil.sendTCPClient(host, this.data.get("port"),
                                Integer.valueOf(this.data.get("count")), this.data.get("content"));
                    }
                }
            }

            // Index 0 of resultList is the connect time. Each later entry is a "send;receive"
            // pair, so packet statistics exist only when there are at least two entries.
            if (resultList.size() >= 1) {
                this.result.put("connect_time", resultList.get(0));

                if (resultList.size() > 1) {
                    int sendpkg = 0, recepkg = 0;
                    float sendTotal = 0.0f, receTotal = 0.0f;
                    // 每项用分号隔开,前面是发送的数字，后面是接收到的数字
                    for (int k = 1; k < resultList.size(); k++) {
                        // An entry without a ';' throws on the [1] access, and a non-numeric part
                        // throws from Float.valueOf. Either exception lands in the catch below and
                        // marks the task FAILED.
                        String sendTime = resultList.get(k).split(";")[0];
                        String receTime = resultList.get(k).split(";")[1];
                        sendpkg++;
                        sendTotal = sendTotal + Float.valueOf(sendTime);
                        // Every entry counts as sent and adds to the send total. Only entries whose
                        // receive part is not "0" add to the receive total. Example: "5;12", "7;0",
                        // "6;10" give send_pkg 3, rece_pkg 2, send total 18, receive total 22, send
                        // avg 6 and receive avg 11.
                        if (receTime.compareToIgnoreCase("0") != 0) {
                            // The receive count rises only together with the receive total, so the
                            // average below uses only packets that got a reply.
                            receTotal = receTotal + Float.valueOf(receTime);
                            recepkg++;
                        }
                    }

                    this.result.put("send_pkg", String.valueOf(sendpkg));
                    this.result.put("rece_pkg", String.valueOf(recepkg));
                    this.result.put("send_pkg_total_time", String.valueOf(sendTotal));
                    this.result.put("rece_pkg_total_time", String.valueOf(receTotal));

                    // sendpkg is at least 1 here, because the loop runs once for every entry after
                    // index 0.
                    if (sendpkg > 0 )
                        this.result.put("send_pkg_avg_time", String.valueOf(sendTotal / sendpkg));
                    else
                        this.result.put("send_pkg_avg_time", "0");

                    // When every receive part was "0", recepkg is 0 and the average is written as
                    // "0". Without this guard, the float division 0.0f / 0 would give NaN.
                    if (recepkg > 0)
                        this.result.put("rece_pkg_avg_time", String.valueOf(receTotal / recepkg));
                    else
                        this.result.put("rece_pkg_avg_time", "0");
                }
            }

            // Success means the steps ran without an exception; it does not mean any packet was
            // sent or received.
            this.status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            // Catches resolution errors, parse errors from Float.valueOf and any exception raised
            // by the NetUtil send calls.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d Fail:\n%s",this.taskID,e.toString()));
        } finally {
            LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d End! ",this.taskID));
            // Runs for every exit inside the try, including the discard and invalid-parameter
            // returns, so their error codes also reach the report.
            this.result.put("event_code", String.valueOf(this.errorCode));
            long endTime = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(endTime - beginTime));
        }

    }

    /**
     * Returns false for a missing data map, a missing type key (its value may be null), a method
     * not exactly three characters long, an empty host, or a port outside 1 to 65535. A port that
     * is missing or not numeric also gives false, because Integer.valueOf then throws and the
     * catch returns false. The remaining fields are repaired in place instead of rejected, so this
     * method changes `data`.
     */
    @Override
    public boolean checkParamValid() {
        // 检查参数是否合法
        if (data == null)
            return false;

        if (!data.containsKey("type"))
            return false;

        if (!data.containsKey("method") || data.get("method") == null || data.get("method").length() != 3) {
            return false;
        }
        if (!data.containsKey("host") || data.get("host") == null || data.get("host").length() < 1) {
            return false;
        }
        try {
            int port = Integer.valueOf(data.get("port")).intValue();
            if (port > 65535 || port < 1) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // A count outside 1 to 100 is replaced rather than rejected. For example, "0", "250"
            // or "abc" all become DEFAULT_PING_COUNT.
            int count = Integer.valueOf(data.get("count")).intValue();
            if (count > 100 || count < 1)
                data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
        } catch (Exception e) {
            data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
        }

        // Content longer than 128 characters, empty or missing is replaced by "boce". Content of
        // exactly 128 characters is kept.
        if (!data.containsKey("content") || data.get("content") == null
                || data.get("content").length() > 128 || data.get("content").length() < 1) {
            data.put("content", "boce");
        }

        // A missing v4v6 defaults to "all", which may later split the task into an IPv4 and an
        // IPv6 run.
        if (!data.containsKey("v4v6") || data.get("v4v6") == null) {
            data.put("v4v6", "all");
        }

        return true;

    }

    @Override
    public void reportResult(){
        LogUtil.i(TAG,"report status=" + status);

        if (status == TaskStatus.UPLOAD.getKey() || status == TaskStatus.REDO.getKey() ||
                status == TaskStatus.DOING.getKey() || status == TaskStatus.TODO.getKey()) {
            return;
        }

        ReportBase.getInstance().report2Tdm(this.type,this.result);
        this.status = TaskStatus.UPLOAD.getKey();
    }
}
