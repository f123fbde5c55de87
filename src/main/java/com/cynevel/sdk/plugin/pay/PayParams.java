/*
 * A holder the game fills in. OrderEventManager.packPayParams then sets the two SDK fields, and
 * packPayEventData copies most fields into the order event. productName, productDesc and extraInfo
 * are not part of that event.
 */
package com.cynevel.sdk.plugin.pay;

import android.os.Bundle;

/**
 * One payment: the game's product and order, price in cents (fen), and the SG order the order
 * manager adds (sdkOrderId, sdkUserId).
 */
public class PayParams {

    private String productId;
    private String appOrderId;
    /**
     * Kept as text and copied unchanged into the event's price field; nothing here parses it.
     */
    private String price;
    private String productName;
    private String productDesc;
    private String userId;
    private Bundle extraInfo;
    /**
     * Sent as the event's notify_url.
     */
    private String payNotifyUrl;
    /**
     * Null until packPayParams runs, which overwrites it with a fresh id on every call.
     */
    private String sdkOrderId;
    /**
     * Set by packPayParams; if that never ran, the event's sdk_user_id becomes the text "null".
     */
    private String sdkUserId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAppOrderId() {
        return appOrderId;
    }

    public void setAppOrderId(String appOrderId) {
        this.appOrderId = appOrderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }
}
