/* Stand-in for Facebook's app links (facebook-applinks), here so the code runs: no install came through an ad here, so there is no deferred link. */
package com.facebook.applinks;

import android.content.Context;
import android.util.Log;

public class AppLinkData {
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Log.i("AppLinkData", "no deferred app link");
        handler.onDeferredAppLinkDataFetched(null);
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
