/*
 * Reads the current Wi-Fi connection from WifiManager and returns its MAC address and its IPv4
 * address as dotted text.
 */
package com.chinamobile.app.lib.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 本机WIFI网卡的MAC和IP
 */
public class DeviceIDUtil {

	public static String getLocalMacAddress(Context ctx) {
		return wifiInfo(ctx).getMacAddress();
	}

	public static String getLocalWifiIpAddress(Context ctx) {
		int ip = wifiInfo(ctx).getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}

	private static WifiInfo wifiInfo(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}
}
