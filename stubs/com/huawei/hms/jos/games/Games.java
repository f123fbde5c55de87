/* Stand-in for Huawei Mobile Services (com.huawei.hms.jos.games), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.jos.games;

import android.app.Activity;

public class Games {
    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
