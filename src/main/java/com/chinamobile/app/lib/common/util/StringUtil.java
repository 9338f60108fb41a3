/*
 * String check: isNotEmpty is false for null and for length zero, and true otherwise,
 * whitespace-only strings included.
 */
package com.chinamobile.app.lib.common.util;

public class StringUtil {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
