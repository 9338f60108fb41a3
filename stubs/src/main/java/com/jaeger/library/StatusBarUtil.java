/*
 * Stand-in (stubs/): StatusBarUtil (com.jaeger.library), which colours the status bar.
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

	/**
	 * Sets the status bar to color darkened by statusBarAlpha (0 = color as it is, 255 = black),
	 * on API 21 and later.
	 */
	public static void setColor(Activity activity, int color, int statusBarAlpha) {
		// Nothing happens below API 21; StatusBarUtil also handles API 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			float a = 1 - statusBarAlpha / 255f;
			window.setStatusBarColor(Color.rgb((int) (Color.red(color) * a + 0.5f),
					(int) (Color.green(color) * a + 0.5f), (int) (Color.blue(color) * a + 0.5f)));
		}
	}
}
