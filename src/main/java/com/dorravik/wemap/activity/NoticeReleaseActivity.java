/*
 * Lets the user write a notice with a title and a body and send it to the server in one GET
 * request. onCreate reads the stored login id before the release button can be pressed.
 * onClickRelease builds the request, shows a tips dialog first, and turns the callback's outcome
 * into a ResultCode message for the inherited mHandler. The overridden onSuccess closes the
 * screen.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class NoticeReleaseActivity extends BaseActivity {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(click = "onClickBack", id = R.id.actionbar_home)
	ImageView mBarHome;

	@ViewInject(id = R.id.notice_title)
	EditText mNoticeTitle;

	@ViewInject(id = R.id.notice_tv)
	EditText mNoticeContent;

	@ViewInject(click = "onClickRelease", id = R.id.release)
	Button mRelease;

	private String loginId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_release);
		FinalActivity.initInjectedView(this);
		// Read once here, so a change of account while the screen is open is not picked up.
		loginId = SPUtil.getDefault(this).getId();
		initView();
		initData();
	}

	public void onClickRelease(View v) {
		showTipsDialogs();

		// addParams from the base class fills the shared fields first, and the four puts below add
		// the notice itself.
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("title", mNoticeTitle.getText().toString());
		params.put("content", mNoticeContent.getText().toString());
		// Client time in milliseconds, sent as a decimal string, e.g. 1700000000000 becomes
		// "1700000000000".
		params.put("time", System.currentTimeMillis() + "");
		Callback callback = new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "info : " + t);
				// isSuccess and message are fields of the Callback superclass, read only after
				// super.onSuccess(t) has run.
				if (isSuccess) {
					showToast("发布成功");
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					// The server message travels in msg.obj with the ABNORMAL code so the handler
					// receives it.
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}

		};

		FinalHttp fh = new FinalHttp();
		fh.get("http://app.service.example/android/22/s1", params, callback);
	}

	public void onClickBack(View v) {
		finish();
	}

	private void initData() {
		mBarTitle.setText("发布公告");
		mBarAction.setText("");
	}

	private void initView() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		finish();
	}
}
