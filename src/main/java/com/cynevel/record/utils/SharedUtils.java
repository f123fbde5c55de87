/*
 * Gives the device a stats user id: a random UUID with its dashes removed (32 hex characters). It
 * is stored in private preferences on the first call and returned unchanged afterwards.
 * Synchronizing keeps concurrent first calls in this process from making two ids.
 */
package com.cynevel.record.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SharedUtils {

	private static final String SP_NAME = "record_agent";
	private static final String KEY_USER_ID = "user_id";

	/**
	 * 设备的统计用户id：第一次生成后保存在 SharedPreferences 中，之后一直相同
	 */
	public static synchronized String getUserId(Context cx) {
		SharedPreferences sp = cx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String userId = sp.getString(KEY_USER_ID, null);
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_USER_ID, userId).apply();
		}
		return userId;
	}
}
