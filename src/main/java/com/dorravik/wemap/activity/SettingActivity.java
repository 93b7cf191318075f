/*
 * Settings screen for the map choice, password change, about page, device info, logout and app
 * update. versionUpdate sends the build code to the server, stores has_new, app_url, release_log
 * and is_force in fields, and signals the inherited handler; onSuccess then offers a download or
 * reports that the app is current. Confirming a download runs Downloader on a background thread,
 * whose percentage updates pass through downloadHandler to a progress dialog and start the
 * installer at 100. The map row opens SettingDataAdapterActivity, and the SettingEvent it posts
 * through EventBus re-runs init so the label refreshes.
 */
package com.dorravik.wemap.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.DialogType;
import com.dorravik.wemap.event.SettingEvent;
import com.dorravik.wemap.http.Downloader;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class SettingActivity extends BaseActivity {


	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;

	@ViewInject(click = "onClickModifyPwd", id = R.id.modify_pwd_lyt)
	RelativeLayout mModifyPwdValue;
	@ViewInject(id = R.id.verion_yld_lyt)
	RelativeLayout mVersionLyt;
	@ViewInject(click = "onClickVersion", id = R.id.verion_check_lyt)
	RelativeLayout mVersionCheckLyt;
	@ViewInject(click = "onClickMap", id = R.id.tv_map_lyt)
	RelativeLayout mMapLyt;
	@ViewInject(click = "onClickLogout", id = R.id.logout_lyt)
	RelativeLayout mLogoutLyt;
	@ViewInject(id = R.id.tv_map_value)
	TextView mMapValue;
	@ViewInject(id = R.id.tv_version_update_value)
	TextView mVersionValue;
	@ViewInject(click = "onClickPower", id = R.id.tv_power_lyt)
	RelativeLayout mLowPowerLyt;
	@ViewInject(click = "onClickCurDevice", id = R.id.device_info_lyt)
	RelativeLayout mDeviceInfoLyt;
	@ViewInject(click = "onClickAbout", id = R.id.about_yld_lyt)
	RelativeLayout mAboutLyt;
	// 是否有新版本（1:是，0：否）
	private String hasNewVersion = "0";
	// 新版本下载地址
	private String app_url = "";
	// 版本说明
	private String release_log = "";
	// 是否强制升级
	private String is_force = "";

	private String loginId;
	private final String fileName = "mapapp.apk";

	private SPUtil spUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.tab_setting);
		// Adds a "V" prefix to the version string, e.g. 2.1 shows as "V2.1".
		mVersionValue.setText("V" + AppUtils.getInstanceUtils(this).getAppVersion());
		spUtil = SPUtil.getDefault(this);
		loginId = spUtil.getId();
		// 注册接收事件
		EventBus.getDefault().register(this);
		init();
	}

	public void init() {
		String map = spUtil.getValue("map");
		// An empty stored value means no map has been chosen yet; Baidu is saved as the default so
		// later reads agree.
		if ("".equals(map)) {
			spUtil.setValue("map", "百度地图");
			map = "百度地图";
		}
		// Both the Chinese and the English stored Baidu names map to the localized Baidu label,
		// and any other value shows the Google label.
		mMapValue.setText(map.equals("百度地图") || map.equals("Baidu Map") ? getString(R.string.baidu_map) : getString(R.string.google_map));
	}

	public void onClickModifyPwd(View v) {
		Intent intent = new Intent(this, ModifyPasswordActivity.class);
		startActivity(intent);
	}

	public void onClickMap(View v) {
		// Passes the label shown now as the current value so the picker can pre-check the matching
		// row.
		requestData(SettingDataAdapterActivity.TYPE_MAP, "map", mMapValue.getText().toString());
	}

	public void onClickVersion(View v) {
		versionUpdate();
	}

	public void onClickCurDevice(View v) {
		// A null App.curDevice means no device has been added; onClickInfo is empty in this class.
		if (App.curDevice == null) {
			showToast("请先添加设备！");
		} else {
			onClickInfo(v);
		}
	}

	public void onClickInfo(View view) {
	}

	public void onClickLogout(View v) {
		// Confirming this dialog reaches doOperationDialog with TYPE_EXIT.
		showOperationRemindDialog(R.string.logout, R.string.is_logout, DialogType.TYPE_EXIT);
	}

	public void onClickAbout(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void doArrayDialog(int type, int index) {
		super.doArrayDialog(type, index);
	}

	private void requestData(String type, String key, String value) {
		Intent intent = new Intent(this, SettingDataAdapterActivity.class);
		intent.putExtra("title_type", type);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		startActivity(intent);
	}

	public void onSuccess() {
		super.onSuccess();
		// Strings are compared, so a download is offered only for exactly "1". Pipe characters in
		// the log become newlines, e.g. "fix A|fix B" shows on two lines.
		if ("1".equals(hasNewVersion)) {
			release_log = release_log.replaceAll("\\|", "\n");
			showOperationRemindDialog(R.string.verion_update_prompt, release_log, DialogType.TYPE_DOWNLOAD_APP);
		} else {
			showRemindUnchoiceDialog(-1, getString(R.string.verion_is_latest));
		}
	}

	public void onAbnormal() {
		super.onAbnormal();

	}

	ProgressDialog mypDialog = null;
	int i = 10;

	public void showProgressDialog() {
		// Each call creates a new dialog. downloadHandler and the download failure path both use
		// this field, so it must be set before downloadApp starts.
		mypDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为长形，有刻度的
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 标题
		mypDialog.setTitle(R.string.warm_prompt);
		mypDialog.setMessage("downing...");
		// 初始进度为0
		mypDialog.setProgress(0);
		// 设置进度条最大值
		mypDialog.setMax(100);
		// 让ProgressDialog显示
		mypDialog.show();

	}

	@Override
	public void doOperationDialog(int dialogType) {
		super.doOperationDialog(dialogType);
		// Exit clears push notifications and login info before the process ends; every other
		// dialog type is handled as a download confirmation.
		if (DialogType.TYPE_EXIT == dialogType) {
			JPushInterface.clearAllNotifications(getApplicationContext());
			JPushInterface.stopPush(this);
			SPUtil.getDefault(this).clearLoginInfo();
			App.exitApp();
			App.mApp.stopLoc();
			System.exit(0);

		} else {
			showProgressDialog();
			// Progress 1 shows movement before the first report arrives.
			mypDialog.setProgress(1);
			downloadApp();
		}
	}

	// 准备更新UI
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 carries the percentage from the download thread; this Handler is created with
			// the activity on the main thread, so the dialog is updated there.
			int percentage = msg.arg1;
			mypDialog.setProgress(percentage);

			// Only exactly 100 starts the install, using the same path the download thread wrote
			// to.
			if (percentage == 100) {
				mypDialog.dismiss();
				// 弹出转向Sd卡安装apk安装界面
				AppUtils.install(SettingActivity.this, AppUtils.getFilePath() + "/map/" + fileName);

			}
		}
	};

	public synchronized void downloadApp() {
		new Thread() {
			public void run() {
				super.run();
				// Creates the download directory under AppUtils.getFilePath when it is missing;
				// the mkdirs result is not checked.
				File dir = new File(AppUtils.getFilePath() + "/map/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File f = new File(AppUtils.getFilePath() + "/map/" + fileName);
				// Progress callbacks run on the download thread, so they post a message to
				// downloadHandler instead of touching the dialog directly.
				Downloader dl = new Downloader(app_url, f, new Downloader.ProgressListener(2) {
					public void onProgressChanged(int percentage) {
						LogUtil.e("download", "progress:" + percentage + "%");
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = percentage;
						downloadHandler.sendMessage(msg);
					}
				});
				try {
					dl.download();
				} catch (Exception e) {
					e.printStackTrace();
					mypDialog.dismiss();
					mHandler.sendEmptyMessage(ResultCode.FAILED);
				}
			}

		}.start();
	}

	/**
	 * EventBus delivers onEventMainThread on the main thread, so init can update the map label
	 * directly after the picker saves.
	 */
	public void onEventMainThread(SettingEvent event) {
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 解除注册事件
		EventBus.getDefault().unregister(this);
	}

	public void versionUpdate() {
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("app_build", AppUtils.getInstanceUtils(this).getAppVersionCode());
		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);
				if (isSuccess) {
					// has_new is read on every success, but the other three fields are read only
					// when it is "1", so otherwise they keep values from an earlier check.
					hasNewVersion = root.get("has_new").getAsString();
					if ("1".equals(hasNewVersion)) {
						app_url = root.get("app_url").getAsString();
						release_log = root.get("release_log").getAsString();
						is_force = root.get("is_force").getAsString();
					}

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
		fh.get("http://app.service.example/android/15/s1", params, callback);
	}

	public void onClickHome(View v) {
		finish();
	}
}
