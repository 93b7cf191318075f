/*
 * Settings tab that opens screens for password, map choice and about, checks for a newer app
 * version, downloads and installs it, and handles logout. Clicks reach the public methods named in
 * the click attributes of @ViewInject, so those names must match. versionUpdate stores the
 * server's answer in fields and posts ResultCode.SUCCESS to mHandler; onSuccess uses those fields
 * to offer the update, and confirming it runs doOperationDialog, which shows a progress dialog and
 * starts downloadApp on a worker thread. Progress reaches the dialog through downloadHandler,
 * which installs the file at 100 percent.
 */
package com.dorravik.wemap.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorravik.wemap.App;
import com.dorravik.wemap.activity.AboutActivity;
import com.dorravik.wemap.activity.ModifyPasswordActivity;
import com.dorravik.wemap.activity.SettingDataAdapterActivity;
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

public class SettingFragment extends BaseFragment {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;

	// 当前设备
	@ViewInject(click = "onClickCurDevice", id = R.id.device_info_lyt)
	RelativeLayout mDeviceInfoLyt;

	// 切换地图
	@ViewInject(click = "onClickMap", id = R.id.tv_map_lyt)
	RelativeLayout mMapLyt;
	@ViewInject(id = R.id.tv_map_value)
	TextView mMapValue;

	// 低电报警
	@ViewInject(click = "onClickPower", id = R.id.tv_power_lyt)
	RelativeLayout mLowPowerLyt;
	// 修改密码
	@ViewInject(click = "onClickModifyPwd", id = R.id.modify_pwd_lyt)
	RelativeLayout mModifyPwdValue;
	// 检测是否新版本
	@ViewInject(click = "onClickVersion", id = R.id.verion_check_lyt)
	RelativeLayout mVersionCheckLyt;
	// 关于
	@ViewInject(click = "onClickAbout", id = R.id.about_yld_lyt)
	RelativeLayout mAboutLyt;
	// APP 版本更新
	@ViewInject(id = R.id.tv_version_update_value)
	TextView mVersionValue;
	@ViewInject(id = R.id.verion_yld_lyt)
	RelativeLayout mVersionLyt;

	/**
	 * "1" means a newer version exists; the "0" default makes onSuccess report the latest version
	 * before any check.
	 */
	private String hasNewVersion = "0";

	private String app_url = "";
	private String release_log = "";
	private String is_force = "";
	/**
	 * The download target and the install path are both built as getFilePath() + "/map/" +
	 * fileName, so they must stay identical.
	 */
	private final String fileName = "mapapp.apk";

	// 退出登录
	@ViewInject(click = "onClickLogout", id = R.id.logout_lyt)
	RelativeLayout mLogoutLyt;
	private String loginId;
	private SPUtil spUtil = null;

	View rootView = null;
	ProgressDialog mypDialog = null;
	int i = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_tab_setting,
				container, false);
		FinalActivity.initInjectedView(this, rootView);
		mBarTitle.setText(R.string.tab_setting);
		
		// The label shows the installed version prefixed with "V".
		mVersionValue.setText("V"+AppUtils.getInstanceUtils(mActivity).getAppVersion());

		spUtil = SPUtil.getDefault(mActivity);
		loginId = spUtil.getId();
		// Paired with unregister in onDestroy; EventBus needs at least one onEvent method, which
		// onEventMainThread supplies.
		EventBus.getDefault().register(this);

		return rootView;
	}

	// 修改密码
	public void onClickModifyPwd(View v) {
		Intent intent = new Intent(mActivity, ModifyPasswordActivity.class);
		startActivity(intent);
	}

	// 切换地图
	public void onClickMap(View v) {
		// The map row's current text is passed along as the value.
		requestData(SettingDataAdapterActivity.TYPE_MAP, "map", mMapValue.getText().toString());
	}

	// 检测版本更新
	public void onClickVersion(View v) {
		versionUpdate();
	}

	// 当前设备
	public void onClickCurDevice(View v) {
		// Without a current device only a toast is shown.
		if (App.curDevice == null) {
			showToast("请先添加设备！");
		} else {
			onClickInfo(v);
		}

	}

	// 当前设备信息
	public void onClickInfo(View view) {
	}

	// 退出登录
	public void onClickLogout(View v) {
		// Confirming this dialog calls doOperationDialog with TYPE_EXIT.
		showOperationRemindDialog(R.string.logout, R.string.is_logout, DialogType.TYPE_EXIT);
	}

	// 关于我们
	public void onClickAbout(View v) {
		Intent intent = new Intent(mActivity, AboutActivity.class);
		startActivity(intent);
	}

	public void doArrayDialog(int type, int index) {
		super.doArrayDialog(type, index);
	}

	// type:活动界面， key：保存key， value：保存值
	private void requestData(String type, String key, String value) {
		// Only starts SettingDataAdapterActivity with the title type, key and value as extras.
		Intent intent = new Intent(mActivity, SettingDataAdapterActivity.class);
		intent.putExtra("title_type", type);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		startActivity(intent);
	}

	public void onSuccess() {
		super.onSuccess();
		if ("1".equals(hasNewVersion)) {
			// The release log uses '|' as a line break; it is escaped because replaceAll takes a
			// regex, so "a|b" becomes "a\nb".
			release_log = release_log.replaceAll("\\|", "\n");
			showOperationRemindDialog(R.string.verion_update_prompt,
					release_log, DialogType.TYPE_DOWNLOAD_APP);
		} else {
			showRemindUnchoiceDialog(-1, getString(R.string.verion_is_latest));
		}

	}

	public void onAbnormal() {
		super.onAbnormal();
	}

	/**
	 * 下载应用显示
	 */
	public void showProgressDialog() {
		mypDialog = new ProgressDialog(mActivity);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置进度条风格，风格为长形
		mypDialog.setTitle(R.string.warm_prompt);
		// 设置ProgressDialog 标题
		mypDialog.setMessage("downing...");
		// 设置ProgressDialog提示信息
		mypDialog.setProgress(0);
		// 设置ProgressDialog进度条进度
		mypDialog.setMax(100);
		// 设置ProgressDialog 的最大进度
		mypDialog.show(); // 让ProgressDialog显示
	}

	@Override
	public void doOperationDialog(int dialogType) {
		super.doOperationDialog(dialogType);
		// Any type other than TYPE_EXIT is taken as confirming the download.
		if (DialogType.TYPE_EXIT == dialogType) {
			// 退出登录
			JPushInterface.clearAllNotifications(mActivity);
			JPushInterface.stopPush(mActivity);
			SPUtil.getDefault(mActivity).clearLoginInfo();
			App.exitApp();
			// System.exit ends the process after App.exitApp has run.
			System.exit(0);
		} else {
			// 升级版本
			showProgressDialog();
			// Progress starts at 1 before the first report from the downloader.
			mypDialog.setProgress(1);// 设置ProgressDialog进度条进度
			downloadApp();
		}
	}

	public synchronized void downloadApp() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				File dir = new File(AppUtils.getFilePath() + "/map/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The file is written into the map directory created just above.
				File f = new File(AppUtils.getFilePath() + "/map/" + fileName);
				Downloader dl = new Downloader(app_url, f,
						new Downloader.ProgressListener(2) {
							@Override
							public void onProgressChanged(int percentage) {
								LogUtil.e("download", "progress:" + percentage
										+ "%");
								Message msg = new Message();
								// downloadHandler ignores what and reads only arg1 as the
								// percentage.
								msg.what = 0;
								msg.arg1 = percentage;
								downloadHandler.sendMessage(msg);
							}
						});
				try {
					dl.download();
				} catch (Exception e) {
					e.printStackTrace();
					// On any exception the dialog is dismissed and FAILED is posted to mHandler.
					mypDialog.dismiss();
					mHandler.sendEmptyMessage(ResultCode.FAILED);
				}
			}
		}.start();
	}

	/**
	 * Created without a Looper argument, this Handler binds to the thread building the fragment,
	 * the main thread, so dialog updates run there.
	 */
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int percentage = msg.arg1;
			mypDialog.setProgress(percentage);// 设置ProgressDialog进度条进度
			// Install starts only when exactly 100 is reported.
			if (percentage == 100) {
				mypDialog.dismiss();
				// 安装
				AppUtils.install(
						mActivity,
						AppUtils.getFilePath() + "/map/"
								+ fileName);
			}
		}
	};

	public void onEventMainThread(SettingEvent event) {
	}

	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 版本更新
	 * 
	 */
	public void versionUpdate() {
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		// The installed version code is sent so the server can decide has_new.
		params.put("app_build", AppUtils.getInstanceUtils(mActivity)
				.getAppVersionCode());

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
					// The other fields are read only when has_new is "1"; otherwise earlier values
					// stay.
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
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://app.gps-service.example/android/15/s1", params,
				callback);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
