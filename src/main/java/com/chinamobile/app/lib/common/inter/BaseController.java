/*
 * Holds the SDK-wide environment in static fields, so every controller instance and static helper
 * sees the same server URLs, VNO code, SSID, context and redirect parameters. The asset and
 * meta-data helpers go through sContext, so they need it set first.
 */
package com.chinamobile.app.lib.common.inter;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * SDK的运行环境: 服务器地址、VNO编码、SSID、上下文及认证页面带来的参数
 */
public abstract class BaseController {

	/**
	 * These statics are written by WifiSrvCtrl's init methods and read when each request is built.
	 */
	public static String wsmpurl;
	public static String vnocode;
	public static String lbsurl;
	public static String ssid;
	public static Context sContext;
	/** 认证页面重定向地址中的参数 */
	public static HashMap<String, String> apParamsMap = new HashMap<String, String>();

	public static Context getContext() {
		return sContext;
	}

	public static InputStream getAssetsInputStreamByBKS(String assetName) throws IOException {
		return sContext.getAssets().open(assetName);
	}

	/** 读取AndroidManifest.xml中application的meta-data */
	public static String getMetaDataByKey(String key) {
		// Returns null whenever the lookup throws, including when the application declares no
		// meta-data and metaData is null.
		try {
			return sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
