/* Stand-in for Huawei Mobile Services (com.huawei.hms.support.hwid.request), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams();
}
