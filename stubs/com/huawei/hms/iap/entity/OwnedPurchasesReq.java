/* Stand-in for Huawei Mobile Services (com.huawei.hms.iap.entity), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
