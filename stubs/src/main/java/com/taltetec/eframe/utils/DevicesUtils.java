/*
 * Stand-in (stubs/): eframe's DevicesUtils.
 */
package com.taltetec.eframe.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DevicesUtils {

	/** A stable id of this device: MD5 of its ANDROID_ID and build fingerprint. */
	public static String getCombinedDeviceID(Context context) {
		return EncryptUtils.getMD5(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID) + Build.FINGERPRINT);
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
