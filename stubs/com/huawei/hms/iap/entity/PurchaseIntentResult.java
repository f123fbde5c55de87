/* Stand-in for Huawei Mobile Services (com.huawei.hms.iap.entity), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private Status status;

    public Status getStatus() {
        return status;
    }
}
