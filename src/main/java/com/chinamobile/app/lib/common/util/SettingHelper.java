/*
 * Typed wrappers over one private SharedPreferences file: each setEditor overload writes a single
 * key, and each getSharedPreferences overload reads one with a default. Reading a key as a type
 * other than the one it was written with makes SharedPreferences throw ClassCastException.
 */
package com.chinamobile.app.lib.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的设置都保存在同一个SharedPreferences文件中
 */
public class SettingHelper {

	/**
	 * Every key shares this file name, so all keys share one namespace.
	 */
	private static final String NAME = "wifi_sdk_setting";

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void setEditor(Context ctx, String key, String value) {
		// apply() updates memory at once and writes to disk asynchronously, so a read right after
		// it in this process already sees the value.
		sp(ctx).edit().putString(key, value).apply();
	}

	public static void setEditor(Context ctx, String key, boolean value) {
		sp(ctx).edit().putBoolean(key, value).apply();
	}

	public static void setEditor(Context ctx, String key, long value) {
		sp(ctx).edit().putLong(key, value).apply();
	}

	public static String getSharedPreferences(Context ctx, String key, String defValue) {
		return sp(ctx).getString(key, defValue);
	}

	public static boolean getSharedPreferences(Context ctx, String key, boolean defValue) {
		return sp(ctx).getBoolean(key, defValue);
	}

	public static long getSharedPreferences(Context ctx, String key, long defValue) {
		return sp(ctx).getLong(key, defValue);
	}
}
