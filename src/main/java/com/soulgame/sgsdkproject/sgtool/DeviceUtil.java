/*
 * Every config getter opens the asset and parses it as JSON again on each call, with nothing
 * cached. A missing asset or text that is not JSON becomes an unchecked IllegalStateException, so
 * callers do not need to handle IOException or JSONException. The network check works on its own,
 * through the system connectivity service.
 */
package com.soulgame.sgsdkproject.sgtool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's settings from its SG config (assets sg_config.json) and the device's network state.
 */
public class DeviceUtil {

    private static final String CONFIG_FILE = "sg_config.json";

    public static String getSgConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; the buffer is never
            // empty, so 0 does not come up.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The bytes are always decoded as UTF-8, whatever the platform default is.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("no " + CONFIG_FILE + " in assets", e);
        }
    }

    public static String getChannel(Context context) {
        return configValue(context, "channel");
    }

    public static String getAppKey(Context context) {
        return configValue(context, "app_key");
    }

    private static String configValue(Context context, String key) {
        try {
            // optString returns an empty string for a key that is absent, so a missing "channel"
            // or "app_key" does not throw; only text that does not parse does.
            return new JSONObject(getSgConfig(context)).optString(key);
        } catch (JSONException e) {
            throw new IllegalStateException(CONFIG_FILE + " is not JSON", e);
        }
    }

    /**
     * Tells the user with a toast when there is no network.
     */
    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a null service and no active network count as disconnected, and so show the toast.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            Toast.makeText(context, "network unavailable", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
