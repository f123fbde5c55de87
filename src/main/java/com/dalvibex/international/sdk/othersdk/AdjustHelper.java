package com.dalvibex.international.sdk.othersdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dalvibex.international.sdk.utils.LogUtil;

public class AdjustHelper {

    /**
     * adjustId is the event token made in the Adjust dashboard; every param goes along as a
     * callback parameter.
     */
    public static void countEventWithParams(String adjustId, Bundle params) {
        if (TextUtils.isEmpty(adjustId)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(adjustId);
        if (params != null) {
            for (String key : params.keySet()) {
                event.addCallbackParameter(key, String.valueOf(params.get(key)));
            }
        }
        Adjust.trackEvent(event);
        LogUtil.i("adjust count: " + adjustId);
    }
}
