package com.taltetec.gov.wifiportal.main.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taltetec.gov.wifiportal.AppTestBase;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.main.news.bean.NewsCategory;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Opens the news tab of MainActivity as a signed-in user and works its lists. */
abstract class NewsTestBase extends AppTestBase {

	/** list updates per category id, counted from the creation of each list page */
	protected final Map<String, Integer> updates = new HashMap<String, Integer>();

	/**
	 * The home page's portal check (an AsyncTask) ends by sending the refresh broadcast, which
	 * rebuilds the news pages at a moment of its own; it is held so these tests decide when that happens.
	 */
	@Before
	public void holdPortalCheck() {
		// Every AsyncTask executed after this is dropped, not only the portal check.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
	}

	/** Signs in, starts MainActivity and taps the news tab (资讯). */
	protected MainActivity startNews(String mobile) {
		signIn(mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Registered before the tab is opened so the first loads are counted. false covers only
		// the activity's own manager, where firstPage also finds the list pages.
		main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
				if (f instanceof NewsListFragment) {
					// Keyed by category id, so a page rebuilt for the same category adds to the
					// same count.
					String id = ((NewsCategory) f.getArguments().getSerializable("newsCategory")).getId();
					((RecyclerView) v.findViewById(R.id.swipe_target)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
						@Override
						public void onChanged() {
							// onChanged fires for whole-data changes (notifyDataSetChanged), not
							// for range inserts.
							updates.merge(id, 1, Integer::sum);
						}
					});
				}
			}
		}, false);
		main.findViewById(R.id.tv_patrol).performClick();
		return main;
	}

	/**
	 * The list of that category once its first page is in: the first load shows the refresh
	 * spinner, and SwipeToLoadLayout's setRefreshing(true) starts a refresh of its own, so page 1
	 * comes twice.
	 */
	protected RecyclerView firstPage(MainActivity main, String categoryId) {
		TabLayout tabs = main.findViewById(R.id.tablayout);
		until("the categories", () -> tabs.getTabCount() > 0);
		// Two changes are needed: the first load and the refresh SwipeToLoadLayout starts itself.
		until("page 1 of category " + categoryId, () -> updates.getOrDefault(categoryId, 0) >= 2);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewsListFragment && ((NewsCategory) f.getArguments().getSerializable("newsCategory")).getId().equals(categoryId)) {
				RecyclerView list = f.getView().findViewById(R.id.swipe_target);
				// Data set in the adapter is not yet rows laid out, so the test waits for
				// children.
				until("the rows", () -> list.getChildCount() > 0);
				return list;
			}
		}
		throw new AssertionError("no list of category " + categoryId);
	}

	/** waitUntil, letting the views lay out between tries */
	protected static void until(String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			// Each try advances the main looper by 20ms, running posted layout and callbacks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its end and drags it up by 300px (to its top and down when pullDown). */
	protected static void pull(RecyclerView list, boolean pullDown) {
		list.scrollToPosition(pullDown ? 0 : list.getAdapter().getItemCount() - 1);
		// The drag only counts as a pull at the list's edge, so the list is scrolled there first.
		until("the end of the list", () -> !list.canScrollVertically(pullDown ? -1 : 1));
		// Touches go to the layout holding the list, which takes the drag.
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		float y = pullDown ? 300 : -300;
		// Down at y=350, half way, then the full 300px. A pull up goes 350, 200, 50.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 350 + y / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 350 + y, 0));
	}
}
