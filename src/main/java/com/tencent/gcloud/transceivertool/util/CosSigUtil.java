package com.tencent.gcloud.transceivertool.util;

import java.util.UUID;

public class CosSigUtil {
    /** A fresh random id (32 hex digits), one per detection event. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
