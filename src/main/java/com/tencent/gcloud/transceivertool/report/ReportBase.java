package com.tencent.gcloud.transceivertool.report;

import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Hands a task's result on to TDM (the data channel); here there is no TDM, so the result is logged as it would be sent.
 */
public class ReportBase {
    private static final String TAG = "ReportBase";
    private static final ReportBase instance = new ReportBase();

    public static ReportBase getInstance() {
        return instance;
    }

    public void report2Tdm(String type, HashMap<String, String> result) {
        LogUtil.i(TAG, "report2Tdm " + type + " " + new TreeMap<>(result));
    }
}
