/*
 * Stand-in (stubs/): Umeng social's WeChat callback screen. WeChat sign-in is not rebuilt, so
 * nothing calls back: the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
