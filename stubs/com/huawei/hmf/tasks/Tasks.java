/* Stand-in for Huawei Mobile Services (com.huawei.hmf.tasks), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hmf.tasks;

public final class Tasks {
    public static <TResult> Task<TResult> fromException(Exception e) {
        return new Task<>(null, e);
    }
}
