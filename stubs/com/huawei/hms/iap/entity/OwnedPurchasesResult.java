/* Stand-in for Huawei Mobile Services (com.huawei.hms.iap.entity), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private List<String> inAppPurchaseDataList;
    private List<String> inAppSignature;

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
