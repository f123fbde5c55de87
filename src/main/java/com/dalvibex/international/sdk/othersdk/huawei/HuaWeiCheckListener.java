/*
 * Reports that a purchase check succeeded, or its error message.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

public interface HuaWeiCheckListener {
    void onSuccess();

    void onError(String msg);
}
