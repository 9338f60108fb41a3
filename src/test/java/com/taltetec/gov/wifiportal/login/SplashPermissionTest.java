/*
 * Walks SplashActivity through its permission requests with all three groups denied at first:
 * phone state, then location, then storage. Each request is checked for its own request code and
 * permission list. answer plays the system: it checks that a new request was made, grants the
 * permissions on the shadow app when the user agrees, and passes the results to
 * onRequestPermissionsResult. last holds the previous request, so each answer proves the activity
 * really asked again.
 */
package com.taltetec.gov.wifiportal.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.taltetec.gov.wifiportal.AppTestBase;
import com.taltetec.gov.wifiportal.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Launch: SplashActivity asks its three permission groups one at a time before going on. */
public class SplashPermissionTest extends AppTestBase {

	private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	private static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	private SplashActivity splash;
	private PermissionsRequest last;

	/** The user answers the last system permission request; the system reports it to the activity. */
	private void answer(int code, boolean grant, String... perms) {
		// assertNotSame fails if the activity made no new request since the previous answer.
		PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		assertNotSame(last, asked);
		last = asked;
		assertEquals(code, asked.requestCode);
		assertArrayEquals(perms, asked.requestedPermissions);
		int[] results = new int[perms.length];
		for (int i = 0; i < perms.length; i++) {
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		// The grant is also applied on the shadow app, so the activity's own permission checks see
		// it, not only the result array.
		if (grant) {
			shadowOf(app()).grantPermissions(perms);
		}
		splash.onRequestPermissionsResult(code, perms, results);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void asksEachGroupReasksAfterDenialAndOpensSettingsWhenDeniedForGood() {
		shadowOf(app()).denyPermissions(PHONE);
		shadowOf(app()).denyPermissions(LOCATION);
		shadowOf(app()).denyPermissions(STORAGE);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// Denied once: asked again, with the rationale first.
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
		// With a rationale due, this denial shows the rationale dialog, and pressing its positive
		// button must ask for phone state again with the same code 6666.
		answer(6666, false, PHONE);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.permission_rationale), shadowOf(rationale).getMessage().toString());
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(6666, true, PHONE);

		// Location denied for good: the settings dialog opens the app's settings; coming back checks again.
		answer(8888, false, LOCATION);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.permission_denied_tips), shadowOf(settings).getMessage().toString());
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
		// Opening settings makes no new permission request; the request answered last is still the
		// latest one.
		assertSame(last, shadowOf(splash).getLastRequestedPermission());
		// Location is granted outside the app and settings returns cancelled; the activity must
		// check again on that result and go on to request storage.
		shadowOf(app()).grantPermissions(LOCATION);
		shadowOf(splash).receiveResult(opened, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();

		answer(5555, true, STORAGE);
		// Back is ignored, so the splash keeps running; after its one-second delay it finishes
		// and, with no token stored, opens LoginActivity.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(splash.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
