/*
 * Wraps a private SharedPreferences file named wan_sdk, opened from the AppUtils context on each
 * call. The generic get and put handle Boolean and String values, and every typed accessor below
 * goes through them. String getters read an empty string when nothing is saved. Writes use apply,
 * so they reach memory at once and reach disk in the background.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's saved state (one preferences file). */
public class SpUtil {
    /**
     * These keys are public for callers that use get and put directly; the remaining keys are
     * reached only through the typed accessors.
     */
    public static final String CHANNEL_KEY = "channel_key";
    public static final String CHANNEL_ID = "channel_id";
    public static final String GAME_ID = "game_id";

    private static final String SDK_TOKEN = "sdk_token";
    private static final String SDK_CACHE = "sdk_cache";
    private static final String LOGO_SHOW = "show_ltd";
    private static final String PAY_OFFLINE_URL = "pay_offline_url";
    private static final String FACEBOOK_FRIENDS_URL = "facebook_friends_url";
    private static final String FACEBOOK_NIKE_NAME = "facebook_nike_name";
    private static final String USER_ID = "user_id";
    private static final String ROLE_INFO = "role_info";
    private static final String PAY_KEY = "pay_key";
    private static final String FLOAT_MSG = "float_msg";
    /**
     * FLOAT_MENU is a prefix, so each float menu type gets its own key; e.g. type "news" is stored
     * under float_menu_news.
     */
    private static final String FLOAT_MENU = "float_menu_";

    private static SharedPreferences sp() {
        return AppUtils.getContext().getSharedPreferences("wan_sdk", Context.MODE_PRIVATE);
    }

    /** The type of def picks how the value is read. */
    public static Object get(String key, Object def) {
        SharedPreferences sp = sp();
        // Only Boolean and String defaults fit: any other type fails the String cast, and a null
        // def reads the key as a string.
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        }
        return sp.getString(key, (String) def);
    }

    /** A null value removes the key. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types are stored as their toString text, so reading them back needs a String
            // default.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    private static String getString(String key) {
        // The empty-string default makes an absent key read as "" rather than null.
        return (String) get(key, "");
    }

    public static String getSdkToken() {
        return getString(SDK_TOKEN);
    }

    public static void setSdkToken(String token) {
        put(SDK_TOKEN, token);
    }

    public static String getSdkCache() {
        return getString(SDK_CACHE);
    }

    public static void setSdkCache(String sdkCache) {
        put(SDK_CACHE, sdkCache);
    }

    public static String getLogoShow() {
        return getString(LOGO_SHOW);
    }

    public static void setLogoShowMsg(String showLtd) {
        put(LOGO_SHOW, showLtd);
    }

    public static String getPayOfflineUrl() {
        return getString(PAY_OFFLINE_URL);
    }

    public static void setPayOfflineUrl(String url) {
        put(PAY_OFFLINE_URL, url);
    }

    public static String getFacebookFriendsUrl() {
        return getString(FACEBOOK_FRIENDS_URL);
    }

    public static void setFacebookFriendsUrl(String url) {
        put(FACEBOOK_FRIENDS_URL, url);
    }

    public static String getFacebookNikeName() {
        return getString(FACEBOOK_NIKE_NAME);
    }

    public static void setFacebookNikeName(String nikeName) {
        put(FACEBOOK_NIKE_NAME, nikeName);
    }

    public static String getUserId() {
        return getString(USER_ID);
    }

    public static void setUserId(String uid) {
        put(USER_ID, uid);
    }

    public static String getRoleInfo() {
        return getString(ROLE_INFO);
    }

    public static void setRoleInfo(String roleInfo) {
        put(ROLE_INFO, roleInfo);
    }

    public static String getPayKey() {
        return getString(PAY_KEY);
    }

    public static void setPayKey(String payKey) {
        put(PAY_KEY, payKey);
    }

    public static boolean isFloatMsg() {
        // The unboxing holds because get, given a Boolean default, returns the Boolean it reads.
        return (boolean) get(FLOAT_MSG, false);
    }

    public static void setFloatMsg(boolean hasMsg) {
        put(FLOAT_MSG, hasMsg);
    }

    /** A float menu item has an unread message while its message time differs from the one last seen. */
    public static boolean hasFloatMenuMsg(String type, String time) {
        // valueOf turns a null time into "null", so against a saved "" it still reports a message;
        // a saved "1700" with time "1700" gives false.
        return !String.valueOf(time).equals(getString(FLOAT_MENU + type));
    }

    public static void saveFloatMenuMsg(String type, String time) {
        // Saving the shown time marks the item read until a different time arrives.
        put(FLOAT_MENU + type, time);
    }
}
