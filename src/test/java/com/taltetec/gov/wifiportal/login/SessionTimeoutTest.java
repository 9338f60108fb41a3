/*
 * Checks that a token the server has ended sends the user back to LoginActivity. The test signs
 * in, logs out on the server to end the token, then stores the old token again so the app still
 * looks signed in. The splash therefore opens MainActivity. There the ended token must be cleared,
 * MainActivity must finish and LoginActivity must start, and LoginActivity, built from that
 * intent, must show the session-timeout toast.
 */
package com.taltetec.gov.wifiportal.login;

import static com.taltetec.gov.wifiportal.login.LoginTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taltetec.gov.wifiportal.AppTestBase;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A token the server no longer accepts sends the user back to LoginActivity. */
public class SessionTimeoutTest extends AppTestBase {

	@Test
	public void endedTokenIsClearedAndLoginShowsSessionTimeout() {
		signIn("13970070105");
		String token = SpUtils.getInstance().getToken();
		assertEquals(0, request(HttpCustomParam.getLogoutParam()).getCode());
		SpUtils.getInstance().setToken(token);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Intent again = waitForStart(main, LoginActivity.class);
		assertEquals("", SpUtils.getInstance().getToken());
		assertTrue(main.isFinishing());

		// Built from the intent MainActivity started, not a bare one, since that is the launch on
		// which the timeout toast is expected.
		Robolectric.buildActivity(LoginActivity.class, again).setup();
		assertEquals(app().getString(R.string.session_timeout), ShadowToast.getTextOfLatestToast());
	}
}
