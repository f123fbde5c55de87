/*
 * Converts between JSON text and the maps, Bundles and Google Play Billing objects the SDK passes
 * around. getPayData builds the array sent for a server purchase check. getPayCountInfo parses the
 * reply into string maps, and getStringJSONArray reduces those maps to tokens. A parse failure
 * gives null or an empty or partial list instead of an exception.
 */
package com.dalvibex.international.sdk.utils;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /** The value under key as text (objects and arrays as their JSON); null when absent or not JSON. */
    public static String getStringValue(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            // isNull is true both for a missing key and for a JSON null, so both give null; e.g.
            // {"a":1} with key "a" gives "1".
            return object.isNull(key) ? null : object.get(key).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String mapToJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // bundle.get keeps each value's own type; a null bundle gives an empty map.
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }

    /** Google purchases for the server check: each purchase with the details of its product. */
    public static String getPayData(List<Purchase> purchases, List<SkuDetails> skuDetails) {
        JSONArray array = new JSONArray();
        try {
            for (Purchase purchase : purchases) {
                JSONObject item = new JSONObject().put("purchaseData", purchase.getOriginalJson());
                for (SkuDetails details : skuDetails) {
                    // Matches on the SKU string. When several details share a SKU, the last match
                    // is the one kept, and a purchase with no match gets no skuDetails key.
                    if (details.getSku().equals(purchase.getSku())) {
                        item.put("skuDetails", details.getOriginalJson());
                    }
                }
                array.put(item);
            }
        } catch (JSONException e) {
            // An error stops the loop, and the items added before it are still returned.
            LogUtil.e("pay data error: " + e.getMessage());
        }
        return array.toString();
    }

    /** The purchase tokens the server accepted: "purchaseToken" of each item of the check result. */
    public static List<String> getStringJSONArray(String json) {
        List<String> list = new ArrayList<>();
        for (Map<String, String> item : getPayCountInfo(json)) {
            // An item without a purchaseToken adds null to the list.
            list.add(item.get("purchaseToken"));
        }
        return list;
    }

    /** The items of the check result (purchaseToken, amount, currency) as maps. */
    public static List<Map<String, String>> getPayCountInfo(String json) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns numbers and nested values into text, e.g. amount 499 becomes
                    // "499".
                    map.put(key, item.optString(key));
                }
                list.add(map);
            }
        } catch (Exception e) {
            // A malformed item ends the parsing, and the items read before it are kept.
            LogUtil.e("pay check result error: " + e.getMessage());
        }
        return list;
    }
}
