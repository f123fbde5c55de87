/* Stand-in for the Naver Cafe PLUG SDK, here so the code runs: logs what it is given; the cafe cannot open here. */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Glink {
    private static int cafeId;

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        Glink.cafeId = cafeId;
        Log.i("Glink", "init cafe " + cafeId);
    }

    public static void startHome(Activity activity) {
        Log.i("Glink", "startHome cafe " + cafeId);
    }
}
