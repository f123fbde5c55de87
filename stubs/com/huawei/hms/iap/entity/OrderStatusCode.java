/* Stand-in for Huawei Mobile Services (com.huawei.hms.iap.entity), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.iap.entity;

public final class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_HWID_NOT_LOGIN = 60050;
}
