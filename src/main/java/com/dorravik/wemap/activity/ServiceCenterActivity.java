/*
 * Shows the service center page in a WebView, or hides the WebView when the app language is
 * English. The home button finishes the screen, and the instructions row opens a one-button
 * reminder dialog built from string resources.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ServiceCenterActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(click = "onClickInstructions", id = R.id.instructions)
	RelativeLayout mInstructions;
	@ViewInject(id = R.id.web)
	WebView mWeb;

	private String loginId;
	private SPUtil spUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_center);
		FinalActivity.initInjectedView(this);
		spUtil = SPUtil.getDefault(this);
		loginId = spUtil.getId();
		init();

	}

	public void init() {
		mBarTitle.setText(R.string.service_center);
		String lang = AppUtils.getInstanceUtils(this).getLang();
		// The language is lowercased before the comparison, so "EN" and "en" both hide the page;
		// any other value, e.g. "zh", loads the remote page.
		if (lang.toLowerCase().equals("en")) {
			mWeb.setVisibility(View.GONE);
		} else {
			mWeb.loadUrl("http://yun.service.example/service_center.html");
		}
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickInstructions(View v) {
		// Both the title and the body come from string resources, and the dialog offers a single
		// choice.
		showRemindUnchoiceDialog(R.string.warm_prompt, getString(R.string.weixinzf));

	}
}
