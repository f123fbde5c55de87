/* Stand-in for the ONE store IAP library (com.onestore.iap.api), here so the code runs; see PurchaseClient. */
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED(1, "user canceled"),
    RESULT_ITEM_NOT_OWNED(8, "item not owned");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
