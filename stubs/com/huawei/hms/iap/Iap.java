/* Stand-in for Huawei Mobile Services (com.huawei.hms.iap), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
