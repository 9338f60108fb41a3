/*
 * Checks where SplashActivity goes after its one-second wait. With no stored token it opens
 * LoginActivity. Once signIn has stored a token it opens MainActivity, which must then host three
 * fragments in its content container.
 */
package com.taltetec.gov.wifiportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.taltetec.gov.wifiportal.login.LoginActivity;
import com.taltetec.gov.wifiportal.login.SplashActivity;
import com.taltetec.gov.wifiportal.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

	private Intent launch() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// One second of looper time covers the splash delay; the splash must then be finishing and
		// have queued the next screen's intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(splash.get().isFinishing());
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	@Test
	public void noTokenOpensLogin() {
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void storedTokenOpensMainWithThreeTabs() {
		signIn("13800138000");
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int tabs = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Counts only fragments placed in fl_content, skipping null entries in the manager's
			// list; three tabs are expected.
			tabs += f != null && f.getId() == R.id.fl_content ? 1 : 0;
		}
		assertEquals(3, tabs);
	}
}
