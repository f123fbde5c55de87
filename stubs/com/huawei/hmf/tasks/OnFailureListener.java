/* Stand-in for Huawei Mobile Services (com.huawei.hmf.tasks), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
