/*
 * Drives the home page fragment inside MainActivity. Each connectivity state set on the shadow
 * ConnectivityManager, followed by a CONNECTIVITY_ACTION broadcast, must show the matching Wi-Fi
 * tip, network tip and icon. Tapping the Wi-Fi area opens ConnectWifiGuide unless the device is on
 * Constants.WIFI_SSID. The portal test releases the AsyncTask checks held in portalChecks through
 * runPortalChecks and reads the toast each one ends with, and Gateway.reset is called before and
 * after it. The banner test empties the back end's banner list and restores it in finally.
 */
package com.taltetec.gov.wifiportal.main.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chinamobile.app.lib.bl.WifiSrvCtrl;
import com.taltetec.gov.wifiportal.Constants;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.ConnectWifiGuide;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.main.MainScreenBase;
import com.taltetec.gov.wifiportal.main.homepage.bean.BannerInfo;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

public class HomePageFragmentTest extends MainScreenBase {

	@Test
	public void networkStatesShowTheirTextsAndLeadToTheGuide() {
		MainActivity main = startMain("13800008101");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);

		// On an SSID other than the portal's, the tip names that SSID, the network tip asks to
		// switch to the target, and a tap opens the guide.
		onWifi("Cafe");
		assertState(main, main.getString(R.string.check_wifi_tips, "Cafe"), main.getString(R.string.net_change_to_target_tips), R.mipmap.btn_wifi);
		main.findViewById(R.id.rl_wifi_bg).performClick();
		assertEquals(ConnectWifiGuide.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// An active, connected mobile network gives the no-Wi-Fi and mobile-network tips.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertState(main, main.getString(R.string.no_check_wifi_tips), main.getString(R.string.mobile_net_tips), R.mipmap.btn_wifi);

		// With no active network, the tips ask to turn Wi-Fi on and the icon changes.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertState(main, main.getString(R.string.open_wifi_tips), main.getString(R.string.no_net_state), R.mipmap.ic_wifi_wor);

		// On the portal SSID the network tip is empty and a tap on the Wi-Fi area starts nothing.
		onWifi(Constants.WIFI_SSID);
		assertState(main, main.getString(R.string.check_wifi_tips, Constants.WIFI_SSID), "", R.mipmap.btn_wifi);
		main.findViewById(R.id.rl_wifi_bg).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void portalLogonOnTheTargetSsid() throws Exception {
		// nobody is let through the stand-in gateway yet (other tests may have logged this device on)
		Gateway.reset();
		onWifi(Constants.WIFI_SSID);
		String mobile = "13800008102";
		// The stored Wi-Fi password is overwritten with a wrong one before the held check runs, so
		// that check must end with the failure tip.
		MainActivity main = startMain(mobile, "wrong");
		assertEquals(app().getString(R.string.wifi_login_fail), runPortalChecks());
		main.finish();

		// signing in again stores the Wi-Fi password the back end gives out
		MainActivity second = startMain(mobile);
		ViewPager news = second.findViewById(R.id.viewpager);
		waitUntil("the news tabs", () -> news.getAdapter() != null);
		// The current adapter is kept so that a different one later shows the news pages were
		// rebuilt.
		PagerAdapter before = news.getAdapter();
		// Clearing earlier broadcasts means only those sent during this check are searched for the
		// refresh action.
		shadowOf(app()).clearBroadcastIntents();
		assertEquals(app().getString(R.string.wifi_login_success), runPortalChecks());
		assertEquals(app().getString(R.string.connect_wifi), text(second, R.id.tv_wifi_connect));
		boolean refresh = false;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			refresh |= "com.taltetec.gov.wifiportal.refreshdata".equals(i.getAction());
		}
		assertTrue(refresh);
		waitUntil("the news tabs to reload", () -> news.getAdapter() != before);
		// The WifiSrvCtrl environment check, given 5000 ms, must return 1 after the successful
		// logon.
		assertEquals(1, WifiSrvCtrl.getInstance().doCheckEnv(5000));
		second.finish();

		// already online: no logon, so even a wrong password shows success; a network change while
		// still on the portal Wi-Fi starts no further check on any open home page
		startMain(mobile, "wrong");
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(app().getString(R.string.wifi_login_success), runPortalChecks());
		// Resets the gateway again so later tests start with nobody let through.
		Gateway.reset();
	}

	@Test
	public void bannersFillThePagerOrShowTheDefault() {
		MainActivity main = startMain("13800008103");
		ViewPager pager = main.findViewById(R.id.vp_banner);
		waitUntil("the banners", () -> pager.getAdapter() != null);
		// The back end data holds two banners here, so the pager has two pages and two indicator
		// views.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_indicators)).getChildCount());
		ImageView page = (ImageView) pager.getChildAt(0);
		waitUntil("the banner image", () -> page.getDrawable() != null);
		// The first page's picture must be the loaded image, not the default one.
		assertNotEquals(R.mipmap.ic_banner_default, shadowOf(page.getDrawable()).getCreatedFromResId());

		JSONArray banners = servers.backend.data().getJSONArray("banners");
		// The list is emptied in place, so a copy is kept and added back to the same object in
		// finally.
		JSONArray saved = (JSONArray) banners.clone();
		try {
			banners.clear();
			MainActivity empty = startMain("13800008103");
			ViewPager emptyPager = empty.findViewById(R.id.vp_banner);
			// With no banners, the default picture appears as the pager's background, so the test
			// waits on the background instead of an adapter.
			waitUntil("the default banner", () -> emptyPager.getBackground() != null);
			assertEquals(R.mipmap.ic_banner_default, shadowOf(emptyPager.getBackground()).getCreatedFromResId());
		} finally {
			banners.clear();
			banners.addAll(saved);
		}
		// a reply without the list prints as such
		assertEquals("BannerInfoList{bannerInfos=null}", JSON.parseObject("{}", BannerInfo.BannerInfoList.class).toString());
	}

	/**
	 * Signs in, then overwrites the stored Wi-Fi password. This only takes effect because the home
	 * page's check waits in portalChecks until runPortalChecks releases it.
	 */
	private static MainActivity startMain(String mobile, String wifiPwd) {
		MainActivity main = startMain(mobile);
		UserInfo user = SpUtils.getInstance().getUserInfo();
		user.setWifiPwd(wifiPwd);
		SpUtils.getInstance().setUserInfo(user);
		return main;
	}

	/** Runs the home page's portal check (one, for the newest home page) and returns the tip it ends with. */
	private String runPortalChecks() {
		// Toasts are reset so the count checked below starts at zero.
		ShadowToast.reset();
		// Idling first lets the fragment queue its check on the paused executor.
		shadowOf(Looper.getMainLooper()).idle();
		int checks = portalChecks.runAll();
		// Exactly one task must be waiting, so only the newest home page queued a check.
		assertEquals(1, checks);
		// Each check ends with one toast, so the wait stops once the count equals the number run.
		waitUntil("the portal tips", () -> ShadowToast.shownToastCount() == checks);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void assertState(MainActivity main, String wifi, String net, int icon) {
		// The broadcast and the idle let the fragment's receiver update the views before they are
		// read.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(wifi, text(main, R.id.tv_wifi_connect));
		assertEquals(net, text(main, R.id.tv_net_state_tips));
		assertEquals(icon, shadowOf(((ImageView) main.findViewById(R.id.wifi_iv)).getDrawable()).getCreatedFromResId());
	}
}
