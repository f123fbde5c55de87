/*
 * Receives the purchase a ONE store payment flow produced, in a list, or an error text.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import com.onestore.iap.api.PurchaseData;

import java.util.List;

public interface OneStorePayListener {
    void onSuccess(List<PurchaseData> purchaseDataList);

    void onError(String msg);
}
