/*
 * Shows the about screen. It inflates the layout, binds the annotated views and sets the action
 * bar title, and the home button closes the screen.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// Must come after setContentView, because the injected views are looked up in the inflated
		// layout.
		FinalActivity.initInjectedView(this);

		mBarTitle.setText(R.string.about_us);
	}

	

	public void onClickHome(View v) {
		finish();
	}

	public void onClickExperience(View v) {
	}

	/**
	 * When the base class reports success, opens MainActivity and finishes this screen.
	 */
	@Override
	public void onSuccess() {
		super.onSuccess();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

}
