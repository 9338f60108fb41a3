/*
 * Stand-in (stubs/): eframe's DateUtils.
 */
package com.taltetec.eframe.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** The current local time as "yyyy-MM-dd HH:mm:ss". */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
