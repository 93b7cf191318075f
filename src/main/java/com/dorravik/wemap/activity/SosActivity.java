/*
 * Shows and saves the family and SOS phone numbers bound to one device. onCreate starts a query
 * chain: loadFamilyData fetches the family numbers and, only on success, calls loadSosData, whose
 * success posts SUCCESS so that the fields can be filled through initView. Saving follows the same
 * pattern: onClickAction runs modifyFamilyNum, which calls modifySosNum only on success. The
 * shared field current_cate records which chain is running, so the single onSuccess override can
 * tell a finished query from a finished save.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.FamilyBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.bean.SosBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class SosActivity extends BaseActivity {

	// 家人号码
	@ViewInject(id = R.id.family_value1)
	EditText mFamilyVlue1;
	@ViewInject(id = R.id.family_value2)
	EditText mFamilyVlue2;
	@ViewInject(id = R.id.family_value3)
	EditText mFamilyVlue3;
	@ViewInject(id = R.id.family_value4)
	EditText mFamilyVlue4;
	// SOS号码
	@ViewInject(id = R.id.sos_value1)
	EditText mSosVlue1;

	/**
	 * Account id read from preferences in onCreate and sent as account_id with every request.
	 */
	String loginId = "";
	private DeviceBean deviceBean = null;
	private FamilyBean familyBean;
	private SosBean sosBean;

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;

	private static final String CATE_QUERY = "0";
	private static final String CATE_ADD = "1";
	private static final String CATE_MODIFY = "2";
	private static final String CATE_DEL = "3";

	/**
	 * Set to CATE_QUERY by loadFamilyData and to CATE_MODIFY by onClickAction; onSuccess reads it
	 * to choose between filling the fields and showing the save toast.
	 */
	private String current_cate = CATE_QUERY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos_settings_);
		// Every request reads deviceBean.device_id, so this activity needs the "device" extra
		// before loadFamilyData runs below.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.num_bind);
		mBarAction.setText(R.string.save);

		loginId = SPUtil.getDefault(this).getId();
		familyBean = new FamilyBean();
		sosBean = new SosBean();
		loadFamilyData();

	}

	/**
	 * Copies the fetched numbers into the fields after toList has run on both beans: entries 0 to
	 * 3 of familyList go to the four family fields in order, and entry 0 of sosList goes to the
	 * single SOS field. With a count of 6, entries 4 and 5 are not shown.
	 */
	public void initView() {
		familyBean.toList();
		sosBean.toList();

		if (familyBean.count > 0) {
			for (int i = 0; i < familyBean.count; i++) {

				if (i == 0) {
					mFamilyVlue1.setText(familyBean.familyList[i]);
				} else if (i == 1) {
					mFamilyVlue2.setText(familyBean.familyList[i]);
				} else if (i == 2) {
					mFamilyVlue3.setText(familyBean.familyList[i]);
				} else if (i == 3) {
					mFamilyVlue4.setText(familyBean.familyList[i]);
				}
			}
		}
		if (sosBean.count > 0) {
			for (int i = 0; i < sosBean.count; i++) {

				if (i == 0) {
					mSosVlue1.setText(sosBean.sosList[i]);
				}
			}
		}

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onClickHome(View view) {
		finish();
	}

	public void onClickAction(View view) {
		// Marked as a save before any request is sent, so the final onSuccess shows the save toast
		// instead of refilling the fields.
		current_cate = CATE_MODIFY;
		modifyFamilyNum();
	}

	public void loadFamilyData() {
		current_cate = CATE_QUERY;
		// The tips dialog is shown once here for the whole two-request chain; loadSosData does not
		// show it again.
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("cate_id", CATE_QUERY);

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

				if (isSuccess) {
					// Only the raw family_num string is kept here; the bean is read by initView
					// after both queries finish.
					familyBean.family_num = root.get("family_num").getAsString();

					// The SOS query starts only after the family query succeeds, so a failure in
					// the first request means the second is never sent.
					loadSosData();

				} else {
					// A reply that arrives but is not a success is posted as ABNORMAL with the
					// server's message, which is separate from transport failures posted as
					// FAILED.
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp fh = new FinalHttp();
		fh.get("http://app.tracker.example/android/9/s1", params, callback);

	}

	public void loadSosData() {
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("cate_id", CATE_QUERY);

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

				if (isSuccess) {
					sosBean.sos_num = root.get("sos_num").getAsString();

					// This is the only SUCCESS of the query chain, and it is posted while
					// current_cate is still CATE_QUERY, so onSuccess fills the fields.
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp fh = new FinalHttp();
		fh.get("http://app.tracker.example/android/10/s1", params, callback);

	}

	public void modifyFamilyNum() {

		showTipsDialogs();
		// Joins the non-empty family fields with "|" and skips empty fields without leaving gaps:
		// the fields "", "123", "", "456" give "123|456". If all four fields are empty, the
		// parameter is sent as an empty string.
		StringBuffer family_num = new StringBuffer();
		if (!"".equals(mFamilyVlue1.getText().toString())) {
			family_num.append(mFamilyVlue1.getText().toString());
		}
		if (!"".equals(mFamilyVlue2.getText().toString())) {
			// A separator is added only when the buffer already holds something, so the result
			// never starts with "|".
			if (!"".equals(family_num.toString())) {
				family_num.append("|");
			}
			family_num.append(mFamilyVlue2.getText().toString());
		}
		if (!"".equals(mFamilyVlue3.getText().toString())) {
			if (!"".equals(family_num.toString())) {
				family_num.append("|");
			}
			family_num.append(mFamilyVlue3.getText().toString());
		}
		if (!"".equals(mFamilyVlue4.getText().toString())) {
			if (!"".equals(family_num.toString())) {
				family_num.append("|");
			}
			family_num.append(mFamilyVlue4.getText().toString());
		}

		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		// Query and save use the same family endpoint; the cate_id value CATE_MODIFY is what marks
		// this request as a save.
		params.put("cate_id", CATE_MODIFY);
		params.put("family_num", family_num.toString());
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

				if (isSuccess) {
					// The SOS number is sent only after the family save succeeds; if the family
					// save is not a success, the SOS request is never made.
					modifySosNum();
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp fh = new FinalHttp();
		fh.get("http://app.tracker.example/android/9/s1", params, callback);

	}

	public void modifySosNum() {

		StringBuffer sos_num = new StringBuffer();
		// An empty SOS field sends an empty sos_num.
		if (!"".equals(mSosVlue1.getText().toString())) {
			sos_num.append(mSosVlue1.getText().toString());
		}

		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("cate_id", CATE_MODIFY);
		params.put("sos_num", sos_num.toString());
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

				if (isSuccess) {
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp fh = new FinalHttp();
		fh.get("http://app.tracker.example/android/10/s1", params, callback);

	}

	/**
	 * A save shows the toast and leaves the fields as the user typed them; a query fills the
	 * fields from the beans.
	 */
	@Override
	public void onSuccess() {
		super.onSuccess();
		if (current_cate.equals(CATE_MODIFY)) {
			showToast(R.string.toast_save_success);
		} else if (current_cate.equals(CATE_QUERY)) {
			initView();
		}

	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
