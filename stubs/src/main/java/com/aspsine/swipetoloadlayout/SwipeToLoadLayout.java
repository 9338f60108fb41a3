/*
 * Stand-in (stubs/): SwipeToLoadLayout (com.aspsine.swipetoloadlayout). A FrameLayout around its
 * child with id swipe_target: a pull down of 48dp or more begun with the target at its top starts
 * a refresh, a pull up begun at its bottom starts a load-more. Draws no header or footer.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshing, loadingMore;
	private View target;
	private float downY;
	private boolean atTop, atBottom;

	public SwipeToLoadLayout(Context context) {
		super(context);
	}

	public SwipeToLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		target = findViewById(getResources().getIdentifier("swipe_target", "id", getContext().getPackageName()));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** true starts a refresh (onRefresh follows on the UI thread) unless one runs; false ends it. */
	public void setRefreshing(boolean refreshing) {
		if (refreshing && !this.refreshing) {
			post(() -> {
				if (this.refreshing && refreshListener != null) {
					refreshListener.onRefresh();
				}
			});
		}
		this.refreshing = refreshing;
	}

	/** true starts a load-more (onLoadMore follows on the UI thread) unless one runs; false ends it. */
	public void setLoadingMore(boolean loadingMore) {
		if (loadingMore && !this.loadingMore) {
			post(() -> {
				if (this.loadingMore && loadMoreListener != null) {
					loadMoreListener.onLoadMore();
				}
			});
		}
		this.loadingMore = loadingMore;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			atTop = !target.canScrollVertically(-1);
			atBottom = !target.canScrollVertically(1);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && !loadingMore) {
			float pull = (ev.getY() - downY) / getResources().getDisplayMetrics().density;
			if (pull >= 48 && atTop) {
				setRefreshing(true);
			} else if (pull <= -48 && atBottom) {
				setLoadingMore(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
