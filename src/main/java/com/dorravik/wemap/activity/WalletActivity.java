/*
 * Wallet screen where one of six radio buttons, split across two RadioGroups, is chosen, and the
 * pay button reveals payLyt. onCheckedChanged makes the two groups act as one selection by
 * clearing the other group whenever one is checked. It also hides payLyt again on each new choice.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 钱包
 * 
 */
public class WalletActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;

	@ViewInject(id = R.id.group1)
	RadioGroup group1;
	@ViewInject(id = R.id.group2)
	RadioGroup group2;
	RadioButton curButton = null;

	@ViewInject(id = R.id.rd1)
	RadioButton rd1;
	@ViewInject(id = R.id.rd2)
	RadioButton rd2;
	@ViewInject(id = R.id.rd3)
	RadioButton rd3;
	@ViewInject(id = R.id.rd4)
	RadioButton rd4;
	@ViewInject(id = R.id.rd5)
	RadioButton rd5;
	@ViewInject(id = R.id.rd6)
	RadioButton rd6;

	@ViewInject(id = R.id.pay, click = "onClickPay")
	Button payBtn;

	@ViewInject(id = R.id.payLyt)
	LinearLayout payLyt;

	@ViewInject(id = R.id.alipay, click = "onClickAlipay")
	ImageView payAli;
	@ViewInject(id = R.id.wechatpay, click = "onClickWechatpay")
	ImageView payWechat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.wallet);

		curButton = rd1;
		group1.setOnCheckedChangeListener(this);
		group2.setOnCheckedChangeListener(this);
	}

	/**
	 * 点击了返回按钮
	 * 
	 * @param v
	 */
	public void onClickHome(View v) {
		finish();
	}

	public void onClickPay(View v) {
		// Hidden again by onCheckedChanged, so after changing the choice the pay button must be
		// tapped again.
		payLyt.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck on the other group calls this listener again with -1; the checkedId > 0 test
		// ignores that call, so only a real selection clears a group or hides payLyt.
		if (group != null && checkedId > 0) {
			if (group == group1)
				group2.clearCheck();
			else if (group == group2)
				group1.clearCheck();

			payLyt.setVisibility(View.INVISIBLE);
			// Checks the chosen button again in the group that reported it, after the other group
			// has been cleared.
			group.check(checkedId);
		}
	}
}
