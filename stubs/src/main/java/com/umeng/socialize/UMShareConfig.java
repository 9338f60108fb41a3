/*
 * Stand-in (stubs/): Umeng social's UMShareConfig. The stand-in UMShareAPI has no authorisation
 * step, so the setting is only kept.
 */
package com.umeng.socialize;

public class UMShareConfig {

	boolean needAuthOnGetUserInfo;

	public void isNeedAuthOnGetUserInfo(boolean need) {
		needAuthOnGetUserInfo = need;
	}
}
