/*
 * Stand-in (stubs/): SwipeToLoadLayout's OnLoadMoreListener (com.aspsine.swipetoloadlayout).
 */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
	void onLoadMore();
}
