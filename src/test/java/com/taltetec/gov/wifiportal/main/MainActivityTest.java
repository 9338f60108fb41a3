/*
 * Exercises MainActivity through startMain, which signs a user in and builds the activity. A tab
 * click must show only that tab's fragment in fl_content and set the title bar and the selected
 * tab. A recreated activity must keep exactly three tab fragments. The version check must show a
 * MyDialog: its confirm enqueues an APK download, and for a forced upgrade its cancel closes the
 * app. The forced-update test edits the back end's version JSON in place and restores it in
 * finally, so later tests see the original data.
 */
package com.taltetec.gov.wifiportal.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.homepage.HomePageFragment;
import com.taltetec.gov.wifiportal.main.news.NewsFragment;
import com.taltetec.gov.wifiportal.main.personal.PersonalFragment;
import com.taltetec.gov.wifiportal.utils.SpUtils;
import com.taltetec.gov.wifiportal.widget.MyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends MainScreenBase {

	@Test
	public void tabsShowTheirFragmentTitleAndSelection() {
		MainActivity main = startMain("13800008001");
		int[] tabs = { R.id.tv_patrol, R.id.tv_personal, R.id.ll_homepage };
		Class<?>[] shown = { NewsFragment.class, PersonalFragment.class, HomePageFragment.class };
		// The home tab has no title, so null there means the title bar must be hidden.
		String[] titles = { main.getString(R.string.patrol), main.getString(R.string.personal), null };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Idling lets the fragment transaction commit before hidden states and the title are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			View titleBar = main.findViewById(R.id.rl_base_title);
			assertEquals(titles[i] != null, titleBar.getVisibility() == View.VISIBLE);
			if (titles[i] != null) {
				assertEquals(titles[i], text(main, R.id.tv_base_title));
			}
			// Only fragments hosted in fl_content count, and each must be hidden unless its class
			// is the one expected for the clicked tab.
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f.getId() == R.id.fl_content) {
					assertEquals(f.getClass().getSimpleName(), shown[i] != f.getClass(), f.isHidden());
				}
			}
			for (int tab : tabs) {
				assertEquals(tab == tabs[i], main.findViewById(tab).isSelected());
			}
		}
	}

	@Test
	public void recreatedScreenReusesItsThreeTabs() {
		signIn("13800008004");
		// recreate() rebuilds the activity from its saved state. Counting exactly three fragments
		// in fl_content catches a new activity that adds fresh tabs beside the restored ones.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		main.findViewById(R.id.tv_personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int tabs = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.fl_content) {
				tabs++;
				assertEquals(f.getClass().getSimpleName(), !(f instanceof PersonalFragment), f.isHidden());
			}
		}
		assertEquals(3, tabs);
	}

	@Test
	public void newerVersionConfirmDownloadsTheApk() {
		startMain("13800008002");
		MyDialog dialog = versionDialog();
		assertEquals(app().getString(R.string.version_title), ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertFalse(dialog.isShowing());
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id saved in SpUtils finds the request in the shadow DownloadManager. Its
		// URI must point at the local server's latest APK.
		DownloadManager.Request req = shadowOf(dm).getRequest(SpUtils.getInstance().getDownloadId());
		String url = shadowOf(req).getUri().toString();
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/files/wifiportal-latest.apk"));
	}

	@Test
	public void forcedUpdateCancelClosesTheAppAndAnEqualVersionShowsNothing() {
		JSONObject version = servers.backend.data().getJSONObject("version");
		// The edits go into the object the back end serves from, so a copy is kept and put back
		// into that same object in finally.
		JSONObject saved = (JSONObject) version.clone();
		try {
			// With upgradeType 1, tapping cancel must end with the activity finishing.
			version.put("upgradeType", 1);
			MainActivity main = startMain("13800008003");
			versionDialog().findViewById(R.id.tv_cancel).performClick();
			waitUntil("the app to close", main::isFinishing);

			// With versionCode 6, no MyDialog may be showing once the banners have loaded.
			version.put("versionCode", 6);
			MainActivity again = startMain("13800008003");
			View banner = again.findViewById(R.id.vp_banner);
			waitUntil("the banners", () -> ((ViewPager) banner).getAdapter() != null);
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				assertFalse(d instanceof MyDialog && d.isShowing());
			}
		} finally {
			version.clear();
			version.putAll(saved);
		}
	}

	/**
	 * Polls the shown dialogs until a MyDialog is showing and returns it. The one-element array
	 * lets the lambda record the match, and if several are showing, the last one listed wins.
	 */
	private static MyDialog versionDialog() {
		MyDialog[] found = new MyDialog[1];
		waitUntil("the version dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof MyDialog && d.isShowing()) {
					found[0] = (MyDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
