/*
 * Maps each ViewPager page index to a month offset from the current month and has a small ring of
 * reused CalendarViews show it. On each selection the neighbours are filled with notify false
 * first, and the selected page last with notify true.
 */
package com.dorravik.wemap.widget;

import android.support.v4.view.ViewPager;

/**
 * 月历翻页:第498页为本月,往左翻为上个月,往右翻为下个月
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {

	public static final int CURRENT_MONTH_ITEM = 498;

	private CalendarView[] mShowViews;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> viewPagerAdapter) {
		this.mShowViews = viewPagerAdapter.getAllItems();
		showMonth(CURRENT_MONTH_ITEM - 1, false);
		showMonth(CURRENT_MONTH_ITEM + 1, false);
	}

	private void showMonth(int position, boolean notify) {
		// Example: page 500 with three views uses view 500 % 3 = 2 and shows offset +2.
		mShowViews[position % mShowViews.length].showMonth(position - CURRENT_MONTH_ITEM, notify);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		showMonth(position - 1, false);
		showMonth(position + 1, false);
		showMonth(position, true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
