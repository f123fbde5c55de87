/* Stand-in for Huawei Mobile Services (com.huawei.hms.jos), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.jos;

import android.app.Activity;

public class JosApps {
    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }
}
