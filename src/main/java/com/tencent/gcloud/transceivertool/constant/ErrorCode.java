/*
 * Each constant pairs a task outcome with the fixed integer that getKey returns: 0 for success,
 * and codes from 1001 to 1099 for failures.
 */
package com.tencent.gcloud.transceivertool.constant;

/**
 * 任务结果码, reported as event_code.
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR_PARAM_TASK_INVALID(1001),
    ERROR_STATUS_UNSUPPORT(1002),
    ERROR_TASK_OVER_MAXIMUM(1003),
    ERROR_TASK_FAIL_UNKNOWN(1099);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
