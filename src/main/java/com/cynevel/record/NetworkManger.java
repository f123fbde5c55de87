/*
 * Sends stats records to the server as form-encoded POSTs. sendInit sends the device model, the OS
 * release and the network kind; sendOperate sends an operation name and its data. Both start with
 * the uid and package fields from baseParams. post rewrites the URL's scheme and host when the
 * manifest's meta-data gives one, then queues the request on the single static worker thread.
 * Every instance shares that thread, so records go out one at a time in call order. A failed
 * request is logged and dropped, with no retry.
 */
package com.cynevel.record;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cynevel.record.constant.NetConstant;
import com.cynevel.record.utils.SharedUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkManger {

	private static final String TAG = "RecordAgent";

	/** manifest meta-data: replaces the scheme and host of the stats URLs */
	private static final String META_HOST = "record_stats_host";

	/** one worker, so the records go out in the order they were made */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	private final Context mContext;

	public NetworkManger(Context cx) {
		// Keeps the application context, which outlives the passed-in activity and is used later
		// from the worker thread.
		mContext = cx.getApplicationContext();
	}

	/**
	 * 上传设备信息
	 */
	public void sendInit() {
		Map<String, String> params = baseParams();
		params.put("model", Build.MODEL);
		params.put("os", Build.VERSION.RELEASE);
		params.put("network", getNetwork());
		post(NetConstant.getUrlInit(), params);
	}

	/**
	 * 上传操作数据
	 */
	public void sendOperate(String op, String data) {
		Map<String, String> params = baseParams();
		params.put("op", op);
		params.put("data", data);
		post(NetConstant.getUrlOP(), params);
	}

	private Map<String, String> baseParams() {
		// Insertion order sets the body order: uid first, then package, then each field the caller
		// adds, e.g. uid=…&package=…&op=…&data=….
		Map<String, String> params = new LinkedHashMap<>();
		params.put("uid", SharedUtils.getUserId(mContext));
		params.put("package", mContext.getPackageName());
		return params;
	}

	private String getNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active connected network, gives "none". Wi-Fi gives
		// "wifi". Any other connected type gives "mobile".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	private String mapHost(String url) {
		try {
			Bundle meta = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
			String host = meta == null ? null : meta.getString(META_HOST);
			if (host != null) {
				return host + url.substring(url.indexOf('/', url.indexOf("://") + 3));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}
		return url;
	}

	private void post(String url, final Map<String, String> params) {
		// The host is mapped on the calling thread; only the network work goes to the worker.
		final String target = mapHost(url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(body.toString().getBytes("UTF-8"));
					// Closing the stream finishes the request body. getResponseCode then waits for
					// the answer, and the code is only logged.
					os.close();
					Log.d(TAG, target + " -> " + conn.getResponseCode());
				} catch (Exception e) {
					// Any failure here (encoding, connection or timeout) only logs; the record is
					// lost.
					Log.w(TAG, "post " + target + " failed", e);
				} finally {
					// Disconnects on success and failure alike, so no connection stays open.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
