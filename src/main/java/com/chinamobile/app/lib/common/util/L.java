/*
 * Logging gated by a static flag: i() writes to logcat only after setDebug(true).
 */
package com.chinamobile.app.lib.common.util;

import android.util.Log;

/**
 * 日志, setDebug(true)后打印
 */
public class L {

	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void i(Object tag, String msg) {
		if (debug) {
			// The tag is the runtime class name of the tag argument, so passing a String gives
			// "java.lang.String".
			Log.i(tag.getClass().getName(), msg);
		}
	}
}
