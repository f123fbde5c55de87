/*
 * Receives the ONE store purchases a query found, or the error code as text.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import com.onestore.iap.api.PurchaseData;

import java.util.List;

public interface OneStoreCheckListener {
    void onSuccess(List<PurchaseData> mPurchaseDataList);

    void onError(String errorCode);
}
