/*
 * Stand-in (stubs/): Umeng analytics' MobclickAgent. The analytics service is not rebuilt: the
 * page and session events are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}
}
