package com.cynevel.sdk.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's SG config as read from assets (see SGProxy); channels read their settings from it.
 */
public class KJSONObject extends JSONObject {

    public KJSONObject(String json) throws JSONException {
        super(json);
    }
}
