/*
 * Receives the outcome of one JSON request: the parsed object, or Volley's error.
 */
package com.soulgame.sgsdkproject.sgtool.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface IJsonObjectHttpListener {

    void onResponse(JSONObject response);

    void onErrorResponse(VolleyError error);
}
