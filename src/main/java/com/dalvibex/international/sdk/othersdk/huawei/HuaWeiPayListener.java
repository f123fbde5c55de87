package com.dalvibex.international.sdk.othersdk.huawei;

/**
 * A payment ends with the server's check of its purchase, so it reports like a check.
 */
public interface HuaWeiPayListener extends HuaWeiCheckListener {
}
