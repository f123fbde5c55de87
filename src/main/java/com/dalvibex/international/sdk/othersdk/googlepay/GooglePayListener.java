/*
 * Outcome of a purchase flow: the purchase on success, else a code and message.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import com.android.billingclient.api.Purchase;

public interface GooglePayListener {
    void onSuccess(Purchase purchase);

    void onError(int code, String info);

}
