/*
 * Stand-in (stubs/): SwipeToLoadLayout's OnRefreshListener (com.aspsine.swipetoloadlayout).
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
	void onRefresh();
}
