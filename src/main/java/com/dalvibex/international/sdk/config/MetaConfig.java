package com.dalvibex.international.sdk.config;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Settings shipped as the assets file wan_meta_config.json; when a build has that file it takes
 * the place of the manifest's meta-data (ConfigUtil).
 */
public class MetaConfig {
    private static MetaConfig instance;
    private JSONObject json;

    private MetaConfig() {
        try (InputStream in = AppUtils.getContext().getAssets().open("wan_meta_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            json = null;
        }
    }

    public static synchronized MetaConfig instance() {
        if (instance == null) {
            instance = new MetaConfig();
        }
        return instance;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getString(String key) {
        return json == null ? null : json.optString(key, null);
    }
}
