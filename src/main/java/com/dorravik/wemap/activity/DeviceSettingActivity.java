/*
 * Shows one tracked device's settings and lets the user change or delete it. Each settings row
 * opens another screen, passing the device under the "device" extra. Deletion first asks for
 * confirmation through a dialog, then sends an HTTP request whose outcome is posted to mHandler as
 * a ResultCode. An EventBus subscription refreshes the shown values when a device-modify event
 * arrives for this device; it is registered in onCreate and released in onDestroy.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.DialogType;
import com.dorravik.wemap.event.DeviceAddDelModifyEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 设备设置页面
 */
public class DeviceSettingActivity extends BaseActivity {
	@ViewInject(click = "onClickUploadRate", id = R.id.tv_upload_rate_lyt)
	RelativeLayout mUploadRateLyt;
	@ViewInject(click = "onClickSpeedWarn", id = R.id.tv_speed_warn_lyt)
	RelativeLayout mSpeedWarnLyt;
	@ViewInject(click = "onClickSpeed", id = R.id.tv_speed_lyt)
	RelativeLayout mSpeedLyt;
	@ViewInject(click = "onClickPower", id = R.id.tv_power_lyt)
	RelativeLayout mLowPowerLyt;
	@ViewInject(click = "onClickFamily", id = R.id.family_number_yld_lyt)
	RelativeLayout mFamilyLyt;
	@ViewInject(click = "onClickRail", id = R.id.rail_yld_lyt)
	RelativeLayout mRailLyt;
	@ViewInject(click = "onClickDelDevice", id = R.id.device_del_lyt)
	RelativeLayout mDelLyt;

	@ViewInject(id = R.id.tv_upload_rate_value)
	TextView mUploadRateValue;
	@ViewInject(id = R.id.tv_speed_warn_value)
	TextView mSpeedWarnValue;
	@ViewInject(id = R.id.tv_speed_value)
	TextView mSpeedValue;
	@ViewInject(id = R.id.tv_low_power_value)
	TextView mLowPowerValue;
	/**
	 * Device passed in by the caller; if it is null, init shows nothing and doOperationDialog
	 * skips deletion.
	 */
	private DeviceBean deviceBean = null;
	private String loginId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_setting);
		FinalActivity.initInjectedView(this);
		EventBus.getDefault().register(this);
		// Requires the "device" extra to hold a DeviceBean; a missing extra leaves deviceBean
		// null.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		loginId = SPUtil.getDefault(this).getId();
		init();
	}

	/**
	 * Copies the device's status fields into the value labels; it runs on create and again after a
	 * modify event.
	 */
	public void init() {
		if (deviceBean != null) {
			// An empty loop value shows a blank label, otherwise the minute unit is appended, so
			// "5" displays as "5" followed by the minute string.
			mUploadRateValue.setText(deviceBean.status.loop.equals("") ? "" : deviceBean.status.loop
					+ getString(R.string.minute));
			mSpeedValue.setText(deviceBean.status.top_speed + "km/h");

			// The literal is compared first, so a null flag shows "off" instead of throwing; only
			// the exact string "1" counts as on.
			if ("1".equals(deviceBean.status.overspeed_warn)) {
				mSpeedWarnValue.setText(R.string.on);
			} else {
				mSpeedWarnValue.setText(R.string.off);
			}
			if ("1".equals(deviceBean.status.lowpower_warn)) {
				mLowPowerValue.setText(R.string.on);
			} else {
				mLowPowerValue.setText(R.string.off);
			}
		}
	}

	/**
	 * Each row opens the same editor screen, choosing the editor kind and the related setting key
	 * through requestData.
	 */
	public void onClickUploadRate(View v) {
		requestData(DataAdapterActivity.TYPE_DATE, "loop");
	}

	public void onClickSpeedWarn(View v) {
		requestData(DataAdapterActivity.TYPE_ONOFF, "speed");
	}

	public void onClickSpeed(View v) {
		requestData(DataAdapterActivity.TYPE_SPEED, "speed");
	}

	public void onClickPower(View v) {
		requestData(DataAdapterActivity.TYPE_ONOFF, "low_power");
	}

	public void onClickFamily(View v) {
		Intent intent = new Intent(this, SosActivity.class);
		intent.putExtra("device", deviceBean);
		startActivity(intent);
	}

	public void onClickRail(View v) {
		Intent intent = new Intent(this, FenceActivity.class);
		intent.putExtra("device", deviceBean);
		startActivity(intent);
	}

	public void onClickDelDevice(View v) {
		showOperationRemindDialog(R.string.warm_prompt,getString(R.string.del_device_hint), DialogType.TYPE_DEL_DEVICE);
	}

	/**
	 * Runs after the user confirms the delete prompt raised by onClickDelDevice.
	 */
	@Override
	public void doOperationDialog(int dialogType) {
		super.doOperationDialog(dialogType);
		if (deviceBean != null) {
			delDevice();
		}
	}

	/**
	 * Shows a progress dialog, then sends a GET with the login account and device id.
	 */
	public void delDevice() {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		// The callback never touches views directly; it posts FAILED, SUCCESS or ABNORMAL to
		// mHandler, and ABNORMAL carries the server's message in obj.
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
		fh.get("http://api.tracking.example/android/5/s1", params, callback);
	}

	/**
	 * Packs the editor kind ("title_type"), the related setting key and the device into the intent
	 * for DataAdapterActivity.
	 */
	private void requestData(String type, String relatedType) {
		Intent intent = new Intent(this, DataAdapterActivity.class);
		intent.putExtra("title_type", type);
		intent.putExtra("relatedType", relatedType);
		intent.putExtra("device", deviceBean);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate so the bus stops holding this destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The bus delivers this on the main thread. For MODIFY events it replaces deviceBean with the
	 * cached copy from App.hm and redraws; other event states are ignored.
	 */
	public void onEventMainThread(DeviceAddDelModifyEvent event) {
		if (event.state == DeviceAddDelModifyEvent.STATE.MODIFY
				&& App.hm != null && App.hm.containsKey(deviceBean.device_id)) {
			deviceBean = App.hm.get(deviceBean.device_id);
			init();
		}
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		// Shows a long toast confirming that the device was deleted.
		Toast.makeText(DeviceSettingActivity.this, "设备删除成功", Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}
}
