/*
 * Shows the pay screen with its title taken from resources. The home button finishes the activity,
 * and the other overrides only call the base class.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PayActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		FinalActivity.initInjectedView(this);
		// The title comes from a string resource, so it follows the device language.
		mBarTitle.setText(R.string.pay);
		
	}

	@Override
	public void doArrayDialog(int type, int index) {
		super.doArrayDialog(type, index);
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onClickHome(View v) {
		finish();
	}
}
