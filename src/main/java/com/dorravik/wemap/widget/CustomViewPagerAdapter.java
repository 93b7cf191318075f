/*
 * Pages a ViewPager over a small set of reused views with a near-endless page count. Page p shows
 * views[p % views.length], so a view is moved between pages rather than created per page.
 */
package com.dorravik.wemap.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环使用几个View的ViewPager适配器(页数足够多,第position页显示views[position % views.length])
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {

	private V[] views;

	public CustomViewPagerAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages let the user swipe almost without end.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		// With 3 views, pages 1 and 4 share views[1]. The view may still sit in the container for
		// another page, so it is detached first, because a view cannot have two parents.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public V[] getAllItems() {
		return views;
	}
}
