package com.tencent.gcloud.transceivertool.command;

import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;

import java.util.HashMap;

/**
 * A detection task: TransceiverManager's worker calls executeTask, then reportResult.
 */
public abstract class TNetCommandTask {
    protected static final String TAG = "TransceiverTool";

    /** 任务名, reported as event_type */
    public String name;
    public long taskID;
    /** key of the report to TDM */
    public String type;
    /** the task's parameters */
    public HashMap<String, String> data;
    /** the report */
    public HashMap<String, String> result;
    public int status = TaskStatus.TODO.getKey();
    public int errorCode = ErrorCode.SUCCESS.getKey();
    public int executeCount = 0;

    public abstract void executeTask();

    public abstract boolean checkParamValid();

    public abstract void reportResult();
}
