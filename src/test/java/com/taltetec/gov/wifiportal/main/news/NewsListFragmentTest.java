package com.taltetec.gov.wifiportal.main.news;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.main.news.adapter.NewsListAdapter;
import com.taltetec.gov.wifiportal.main.news.bean.News;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class NewsListFragmentTest extends NewsTestBase {

	@Test
	public void pagesLoadAppendAndReload() {
		MainActivity main = startNews("13709000002");
		// Category 1 must finish loading before the tab changes, so its page 1 updates do not mix
		// with category 2's.
		firstPage(main, "1");
		((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
		RecyclerView list = firstPage(main, "2");
		assertEquals(10, list.getAdapter().getItemCount());
		View row = list.getChildAt(0);
		assertEquals("端午节假期政务服务安排", text(row, R.id.tv_title));
		assertEquals("2024-06-01 08:00", text(row, R.id.tv_time));
		assertEquals("5", text(row, R.id.tv_praise_num));
		assertEquals("0", text(row, R.id.tv_comment_num));
		ImageView image = row.findViewById(R.id.iv_icon);
		// the loaded picture: faded in over the placeholder, or straight from Glide's memory cache
		until("the row image", () -> image.getDrawable() instanceof TransitionDrawable || image.getDrawable() instanceof GlideDrawable);

		pull(list, false);
		until("page 2", () -> list.getAdapter().getItemCount() == 12);
		pull(list, false);
		until("the end tip", () -> ShadowToast.showedToast(main.getString(R.string.news_list_no_more)));
		assertEquals(12, list.getAdapter().getItemCount());

		// A pull-down refreshes from page 1, dropping the appended rows.
		pull(list, true);
		until("page 1 again", () -> list.getAdapter().getItemCount() == 10);
		assertEquals("端午节假期政务服务安排", text(list.getChildAt(0), R.id.tv_title));
	}

	@Test
	public void failedLoadMoreIsAskedAgainAndNotAppendedToARefresh() {
		MainActivity main = startNews("13709000006");
		firstPage(main, "1");
		((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
		RecyclerView list = firstPage(main, "2");
		// The real URL is saved and restored once the failure tip shows, so the next load-more can
		// succeed.
		String api = System.getProperty("wifiportal.api.url");
		System.setProperty("wifiportal.api.url", "http://127.0.0.1:1/");
		pull(list, false);
		until("the failure tip", () -> ShadowToast.showedToast(main.getString(R.string.request_fail_tips)));
		System.setProperty("wifiportal.api.url", api);
		// After the failure the same page is asked for again and appended once, giving 12.
		pull(list, false);
		until("page 2", () -> list.getAdapter().getItemCount() == 12);

		String token = SpUtils.getInstance().getToken();
		// With a replaced token, the load-more must end with the stored token cleared. The real
		// token is then restored, and a refresh must give exactly 10 rows, so the failed page was
		// not appended to it.
		SpUtils.getInstance().setToken("stale");
		pull(list, false);
		until("the timeout", () -> SpUtils.getInstance().getToken().isEmpty());
		SpUtils.getInstance().setToken(token);
		pull(list, true);
		until("page 1 again", () -> list.getAdapter().getItemCount() == 10);
	}

	@Test
	public void pageAppendedToTheAdaptersOwnListStays() {
		// The item is added to the same list object the adapter was built with, then passed to
		// onUpdate. The count must stay 1, not double to 2.
		News.NewsList shown = new News.NewsList();
		shown.setNewsList(new ArrayList<News>());
		NewsListAdapter adapter = new NewsListAdapter(app(), shown);
		shown.getNewsList().add(new News());
		adapter.onUpdate(shown);
		assertEquals(1, adapter.getItemCount());
	}
}
