/*
 * Receives the outcome of one string request: the raw body, or Volley's error.
 */
package com.soulgame.sgsdkproject.sgtool.net;

import com.android.volley.VolleyError;

public interface IStringHttpListener {

    void onResponse(String response);

    void onErrorResponse(VolleyError error);
}
