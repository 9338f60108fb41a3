/*
 * Checks how the news tab fills its category tabs. With no active network it toasts no_net and
 * shows no tabs. A CONNECTIVITY_ACTION broadcast on Wi-Fi then loads three categories into
 * TabLayout and ViewPager, and the refresh broadcast replaces the pager adapter. When the back end
 * reply has no categories list, no tabs appear, and a NewsPageAdapter over a new NewsCategoryList
 * has no pages.
 */
package com.taltetec.gov.wifiportal.main.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.taltetec.gov.wifiportal.Constants;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.main.news.adapter.NewsPageAdapter;
import com.taltetec.gov.wifiportal.main.news.bean.NewsCategory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsFragmentTest extends NewsTestBase {

	@Test
	public void categoriesLoadOnReconnectAndOnRefresh() {
		// The network is removed before startNews so the first load sees no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = startNews("13709000001");
		shadowOf(Looper.getMainLooper()).idle();
		TabLayout tabs = main.findViewById(R.id.tablayout);
		ViewPager pager = main.findViewById(R.id.viewpager);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.no_net)));
		assertEquals(0, tabs.getTabCount());

		onWifi(Constants.WIFI_SSID);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until("the categories", () -> tabs.getTabCount() == 3);
		assertEquals("政务要闻", tabs.getTabAt(0).getText());
		assertEquals("通知公告", tabs.getTabAt(1).getText());
		assertEquals("便民服务", tabs.getTabAt(2).getText());
		assertEquals(3, pager.getAdapter().getCount());

		// The adapter is kept so that a different instance shows the categories were reloaded.
		PagerAdapter first = pager.getAdapter();
		// This is the action the home page test expects after a successful portal logon.
		app().sendBroadcast(new Intent("com.taltetec.gov.wifiportal.refreshdata"));
		until("the categories again", () -> pager.getAdapter() != first);
		assertEquals(3, tabs.getTabCount());
		assertEquals("通知公告", pager.getAdapter().getPageTitle(1));
	}

	@Test
	public void categoriesWithoutTheirListGiveNoPages() {
		Object categories = servers.backend.data().remove("categories");
		try {
			MainActivity main = startNews("13709000008");
			// No view change marks a failed reply, so the test waits one second of wall time
			// before checking.
			long replied = System.currentTimeMillis() + 1000;
			until("the reply", () -> System.currentTimeMillis() > replied);
			assertEquals(0, ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount());
			// An adapter built on a freshly made NewsCategoryList must report 0 pages.
			assertEquals(0, new NewsPageAdapter(main.getSupportFragmentManager(), new NewsCategory.NewsCategoryList()).getCount());
		} finally {
			servers.backend.data().put("categories", categories);
		}
	}
}
