/*
 * Mutable holder for one purchase request, filled by setters. getJson turns its five text fields
 * and the nested role into one JSONObject, and toString prints that JSON after the word PayInfo.
 */
package com.dalvibex.international.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase the game asks for; extraInfo carries the game's order id. */
public class PayInfo {
    private String money;
    private String productId;
    private String productName;
    private String desc;
    private String extraInfo;
    private RoleInfo roleInfo;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so unset fields and a null
            // roleInfo are left out instead of being written as null; with only money set to
            // "9.99" the result is {"money":"9.99"}.
            json.put("money", money).put("productId", productId).put("productName", productName).put("desc", desc)
                    .put("extraInfo", extraInfo).put("roleInfo", roleInfo == null ? null : roleInfo.getJson());
        } catch (JSONException e) {
            // put fails only on a null name or a non-finite number, and neither can occur with
            // these literal keys and String values, so the checked exception is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Debug text such as PayInfo{"productId":"p1"}; it is rebuilt on every call, so later setter
     * changes show up.
     */
    @Override
    public String toString() {
        return "PayInfo" + getJson();
    }
}
