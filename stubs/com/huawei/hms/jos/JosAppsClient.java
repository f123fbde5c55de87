/* Stand-in for Huawei Mobile Services (com.huawei.hms.jos), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.jos;

import android.util.Log;

public class JosAppsClient {
    public void init() {
        Log.i("JosAppsClient", "init");
    }
}
