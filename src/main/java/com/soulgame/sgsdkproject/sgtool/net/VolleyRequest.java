/*
 * Both senders build a request whose form body comes from getParams and add it to the shared
 * queue, which is created on first use. On Volley's network threads, UrlConnectionNetwork does the
 * transfer. A status of 400 or more becomes a ServerError and any I/O failure becomes a
 * NoConnectionError, and both reach the listener's onErrorResponse. A JSON body that does not
 * parse becomes a ParseError on the same path. A success goes to onResponse, as a string or as a
 * parsed object.
 */
package com.soulgame.sgsdkproject.sgtool.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * Form POSTs through one Volley queue, nothing cached; answers arrive on the main thread. The queue's
 * network is HttpURLConnection alone: Volley's BasicNetwork needs the Apache HTTP classes Android no
 * longer ships.
 */
public class VolleyRequest {

    private static RequestQueue sQueue;

    /**
     * Synchronized so that callers racing on the first request create and start exactly one queue,
     * which is then kept for the life of the process.
     */
    private static synchronized RequestQueue queue() {
        if (sQueue == null) {
            // With NoCache, every request goes to the network.
            sQueue = new RequestQueue(new NoCache(), new UrlConnectionNetwork());
            sQueue.start();
        }
        return sQueue;
    }

    public static void sendPostStringRequest(Context context, String url, final Map<String, String> params,
                                             final IStringHttpListener listener) {
        queue().add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the body; when the map is null or empty,
                // getBody returns null and nothing is written.
                return params;
            }
        });
    }

    public static void sendPostJsonObjectRequest(Context context, String url, final Map<String, String> params,
                                                 final IJsonObjectHttpListener listener) {
        // No success listener is passed here; a success is delivered through the deliverResponse
        // override further down.
        queue().add(new Request<JSONObject>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever the response claims, because no
                    // headers are carried over.
                    String body = new String(response.data, StandardCharsets.UTF_8);
                    return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    // A body that is not a JSON object, such as "ok", reaches the listener as a
                    // ParseError through onErrorResponse.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                listener.onResponse(response);
            }
        });
    }

    private static class UrlConnectionNetwork implements Network {
        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            // Time is measured from before the connection opens, so the reported network time
            // includes connecting and reading.
            long start = System.currentTimeMillis();
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                // The request's single timeout value bounds both the connect and each read.
                c.setConnectTimeout(request.getTimeoutMs());
                c.setReadTimeout(request.getTimeoutMs());
                byte[] body = request.getBody();
                if (body != null) {
                    c.setDoOutput(true);
                    // The request's content type is sent only when there is a body; for these form
                    // requests it is Volley's form-urlencoded type.
                    c.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body);
                    }
                }
                int code = c.getResponseCode();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                // Failure statuses keep their body in the error stream; getErrorStream can return
                // null, which leaves the data empty.
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            data.write(buf, 0, n);
                        }
                    }
                }
                // No response headers are copied, so the NetworkResponse carries an empty header
                // list.
                NetworkResponse response = new NetworkResponse(code, data.toByteArray(), false,
                        System.currentTimeMillis() - start, new ArrayList<Header>());
                if (code >= 400) {
                    // The ServerError carries the status and body, so onErrorResponse can inspect
                    // what the server sent.
                    throw new ServerError(response);
                }
                return response;
            } catch (IOException e) {
                // Timeouts are IOExceptions too, so a slow server also ends up here as a
                // NoConnectionError.
                throw new NoConnectionError(e);
            }
        }
    }
}
