/*
 * Inflates the home tab's layout, injects its title view and sets the tab title; it has no other
 * logic.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 首页(MainActivity的第一个tab)
 */
public class Home1Activity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home1);
		FinalActivity.initInjectedView(this);

		// mBarTitle is null until initInjectedView has run, so this must stay after it.
		mBarTitle.setText(R.string.tab_home1);
	}
}
