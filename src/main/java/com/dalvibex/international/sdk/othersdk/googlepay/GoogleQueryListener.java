/*
 * Outcome of a purchase query: two purchase lists on success, an error message, or a no-purchase
 * signal.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleQueryListener {
    void onSuccess(List<Purchase> acknowledgedPurchases, List<Purchase> notConsumePurchases);

    void onError(String info);

    void onNoPurchase();
}
