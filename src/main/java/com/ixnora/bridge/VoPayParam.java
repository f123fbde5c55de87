package com.ixnora.bridge;

import com.cynevel.sdk.utils.json.KJSONObject;

import org.json.JSONObject;

/**
 * The channel's settings from the SG config: "url_nick" and the product table "products", keyed
 * by the game's product id: {"price": cents, "name": ..., "product_id": the channel's id}.
 */
public class VoPayParam {

    private final KJSONObject mConfig;

    public VoPayParam(KJSONObject pSdkGameConfigJo) {
        mConfig = pSdkGameConfigJo;
    }

    public String getUrlNickname() {
        return mConfig.optString("url_nick");
    }

    public String getPayPrice(String pid) {
        return product(pid).optString("price");
    }

    public String getPayProductName(String pid) {
        return product(pid).optString("name");
    }

    public String getProductId(String pid) {
        return product(pid).optString("product_id");
    }

    private JSONObject product(String pid) {
        JSONObject products = mConfig.optJSONObject("products");
        JSONObject p = products == null ? null : products.optJSONObject(pid);
        return p == null ? new JSONObject() : p;
    }
}
