/*
 * Stand-in (stubs/): Umeng social's UMShareAPI. The platforms' sign-in is not rebuilt: isInstall
 * asks the package manager for the platform's app, and getPlatformInfo answers onCancel unless a
 * test has set a profile for that platform with setTestProfile (the one member the real API lacks).
 * Callbacks come on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();
	private static final Map<SHARE_MEDIA, Map<String, String>> PROFILES = new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	/** Test hook: the user data (e.g. "screen_name", "gender") getPlatformInfo gives for platform; null clears it. */
	public static synchronized void setTestProfile(SHARE_MEDIA platform, Map<String, String> profile) {
		PROFILES.put(platform, profile);
	}

	/** Nothing to configure: no platform screen is opened. */
	public void setShareConfig(UMShareConfig config) {
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		String app = platform == SHARE_MEDIA.QQ ? "com.tencent.mobileqq"
				: platform == SHARE_MEDIA.WEIXIN ? "com.tencent.mm" : "com.sina.weibo";
		try {
			activity.getPackageManager().getPackageInfo(app, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> profile;
		synchronized (UMShareAPI.class) {
			profile = PROFILES.get(platform);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onStart(platform);
			if (profile == null) {
				listener.onCancel(platform, 2);
			} else {
				listener.onComplete(platform, 2, new HashMap<String, String>(profile));
			}
		});
	}

	public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onStart(platform);
			listener.onComplete(platform, 1, new HashMap<String, String>());
		});
	}

	/** No platform screen is ever opened, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
