package com.taltetec.gov.wifiportal.main;

import android.app.Activity;
import android.widget.TextView;

import com.taltetec.gov.wifiportal.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opens MainActivity as SplashActivity does for a signed-in user; the home page's portal checks wait until a test runs them. */
public abstract class MainScreenBase extends AppTestBase {

	/** where the home page's portal checks (AsyncTask) wait */
	protected final PausedExecutorService portalChecks = new PausedExecutorService();

	/**
	 * Runs before each test, so every AsyncTask queues until portalChecks.runAll().
	 */
	@Before
	public void holdPortalChecks() {
		ShadowPausedAsyncTask.overrideExecutor(portalChecks);
	}

	/**
	 * Stores the user and opens MainActivity with no intent extras, as SplashActivity does for a
	 * stored user.
	 */
	protected static MainActivity startMain(String mobile) {
		signIn(mobile);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
