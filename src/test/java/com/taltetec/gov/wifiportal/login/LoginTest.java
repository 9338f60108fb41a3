/*
 * Drives LoginActivity through its views. The tests cover the get-code button's number checks and
 * its 120-second countdown, and a right code that stores the token and user and opens
 * MainActivity. They also cover the agreement box, empty fields and a wrong code, which keep the
 * login from going through. click idles the main looper so work the click posts runs before
 * assertions, while server replies need waitUntil. The helpers are package-level, and
 * SessionTimeoutTest reuses waitForStart.
 */
package com.taltetec.gov.wifiportal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetec.gov.wifiportal.AppTestBase;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** SMS code and login on LoginActivity. */
public class LoginTest extends AppTestBase {

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only the latest toast is compared, so if another toast replaces the awaited one between
	 * polls, the wait times out.
	 */
	static void waitForTip(String tip) {
		waitUntil("tip " + tip, () -> tip.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks for a code on the screen and waits until the server has sent it. */
	static String requestCode(Activity screen, String mobile) {
		type(screen, R.id.cet_user, mobile);
		click(screen, R.id.tv_get_ver_code);
		waitForTip(app().getString(R.string.verification_code_success));
		// lastCode reads the code the backend issued for that number; the test has no other way to
		// learn it.
		return servers.backend.lastCode(mobile);
	}

	static Intent waitForStart(Activity screen, Class<?> next) {
		// peek leaves the intent queued until it exists; getNext then consumes it, so later checks
		// see only newer starts.
		waitUntil(next.getSimpleName(), () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(next.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void smsCodeCountsDown120sAndTypingEndsIt() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView button = login.findViewById(R.id.tv_get_ver_code);
		click(login, R.id.tv_get_ver_code);
		assertEquals(app().getString(R.string.input_username_tips), ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of the eleven in 13970070101, so the check rejects it before any
		// request and no code is issued for it.
		type(login, R.id.cet_user, "1239700701");
		click(login, R.id.tv_get_ver_code);
		assertEquals(app().getString(R.string.input_true_username_tips), ShadowToast.getTextOfLatestToast());
		assertNull(servers.backend.lastCode("1239700701"));

		// The progress dialog's animation moves Robolectric's clock a little before the first tick.
		assertNotNull(requestCode(login, "13970070101"));
		assertFalse(button.isEnabled());
		// The label is the seconds left followed by " S": 120 or 119 here, 60 or 59 after 60 s
		// more, and after 120 s the button is enabled again with its normal text.
		assertTrue(button.getText().toString().matches("1(19|20) S"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertFalse(button.isEnabled());
		assertTrue(button.getText().toString().matches("(59|60) S"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(button.isEnabled());
		assertEquals(app().getString(R.string.get_verification_code), button.getText().toString());

		// A second countdown is cut short after 30 s by typing in the code field, which re-enables
		// the button and restores its text.
		requestCode(login, "13970070101");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(button.isEnabled());
		type(login, R.id.cet_ver_code, "1");
		assertTrue(button.isEnabled());
		assertEquals(app().getString(R.string.get_verification_code), button.getText().toString());
	}

	@Test
	public void rightCodeStoresTheUserAndOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String code = requestCode(login, "13970070102");
		type(login, R.id.cet_ver_code, code);
		click(login, R.id.tv_login);
		waitForStart(login, MainActivity.class);
		// The stored user carries the number both as the Wi-Fi user name and as the mobile.
		assertTrue(login.isFinishing());
		assertFalse(SpUtils.getInstance().getToken().isEmpty());
		assertEquals("13970070102", SpUtils.getInstance().getUserInfo().getWifiUserName());
		assertEquals("13970070102", SpUtils.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void loginNeedsTheAgreementAndBothFieldsAndTheRightCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		CheckBox agreement = login.findViewById(R.id.agreement_cb);
		// The login button follows the agreement box: disabled while unchecked, enabled once
		// checked.
		agreement.setChecked(false);
		assertFalse(login.findViewById(R.id.tv_login).isEnabled());
		agreement.setChecked(true);
		assertTrue(login.findViewById(R.id.tv_login).isEnabled());

		click(login, R.id.tv_login);
		assertEquals(app().getString(R.string.input_username_tips), ShadowToast.getTextOfLatestToast());
		String code = requestCode(login, "13970070103");
		click(login, R.id.tv_login);
		assertEquals(app().getString(R.string.input_pwd_tips), ShadowToast.getTextOfLatestToast());

		// Picks a six-digit code that differs from the one issued, so the server must reject it.
		type(login, R.id.cet_ver_code, code.equals("000000") ? "111111" : "000000");
		click(login, R.id.tv_login);
		// The wrong-code tip is text sent by the server, so it is compared as a literal rather
		// than through a resource.
		waitForTip("验证码错误");
		assertFalse(login.isFinishing());
		// After the rejection the token is still the empty string and no screen was started.
		assertEquals("", SpUtils.getInstance().getToken());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
