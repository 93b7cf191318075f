package com.dorravik.wemap.widget;

import android.support.v4.view.ViewPager;

public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {

	private CustomViewPagerAdapter<CalendarView> viewPagerAdapter;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> viewPagerAdapter) {
		this.viewPagerAdapter = viewPagerAdapter;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
