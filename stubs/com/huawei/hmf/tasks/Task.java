/* Stand-in for Huawei Mobile Services (com.huawei.hmf.tasks), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hmf.tasks;

/** A finished task: its listeners run at once on the caller's thread. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
