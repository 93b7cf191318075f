/*
 * Runs the settings tab, whose rows open the password, wallet and about screens, a logout
 * confirmation and an app update check. versionUpdate asks the server whether a newer build exists
 * and stores the download link and release notes; onSuccess then offers the update or reports that
 * the app is current. Confirming the update in doOperationDialog opens a progress dialog, and
 * downloadApp fetches the package on a background thread. That thread sends its progress through
 * downloadHandler, which installs the file at 100 percent. The EventBus registration in onCreate
 * is paired with unregister in onDestroy.
 */
package com.dorravik.wemap.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class TabSettingActivity extends BaseActivity {

	@ViewInject(click = "onClickModifyPwd", id = R.id.modify_pwd_lyt)
	RelativeLayout mModifyPwdValue;

	@ViewInject(click = "onClickWallet", id = R.id.tv_wallet_lyt)
	RelativeLayout mMapLyt;

	@ViewInject(id = R.id.tv_map_value)
	TextView mMapValue;

	@ViewInject(click = "onClickCurDevice", id = R.id.device_info_lyt)
	RelativeLayout mDeviceInfoLyt;

	@ViewInject(click = "onClickPower", id = R.id.tv_power_lyt)
	RelativeLayout mLowPowerLyt;

	@ViewInject(id = R.id.verion_yld_lyt)
	RelativeLayout mVersionLyt;

	@ViewInject(click = "onClickVersion", id = R.id.verion_check_lyt)
	RelativeLayout mVersionCheckLyt;

	@ViewInject(id = R.id.tv_version_update_value)
	TextView mVersionValue;

	@ViewInject(click = "onClickAbout", id = R.id.about_yld_lyt)
	RelativeLayout mAboutLyt;
	@ViewInject(click = "onClickLogout", id = R.id.logout_lyt)
	RelativeLayout mLogoutLyt;

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;

	private String loginId;

	/**
	 * Stays "0" until a version check reports otherwise, so onSuccess shows the up-to-date dialog
	 * unless the server answered "1".
	 */
	private String hasNewVersion = "0";
	private String app_url = "";
	private String release_log = "";
	private String is_force = "";

	/**
	 * downloadApp writes the package under the map folder of AppUtils.getFilePath, and
	 * downloadHandler installs from that same path built from this name.
	 */
	private final String fileName = "mapapp.apk";

	private SPUtil spUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_setting);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.tab_setting);
		// Shows the installed version name with a "V" prefix.
		mVersionValue.setText("V"
				+ AppUtils.getInstanceUtils(TabSettingActivity.this)
						.getAppVersion());
		spUtil = SPUtil.getDefault(this);
		loginId = spUtil.getId();

		// Registration lets onEventMainThread receive SettingEvent; onDestroy unregisters so a
		// destroyed activity no longer gets events.
		EventBus.getDefault().register(this);

		init();
	}

	public void init() {
	}

	public void onClickModifyPwd(View v) {
		Intent intent = new Intent(TabSettingActivity.this,
				ModifyPasswordActivity.class);
		startActivity(intent);
	}

	public void onClickMap(View v) {
		requestData(SettingDataAdapterActivity.TYPE_MAP, "map", mMapValue.getText().toString());
	}

	public void onClickVersion(View v) {
		versionUpdate();
	}

	public void onClickCurDevice(View v) {

		// Without a current device, only a prompt toast is shown and onClickInfo is not called.
		if (App.curDevice == null) {
			showToast("请先添加设备！");
		} else {
			onClickInfo(v);
		}
	}

	public void onClickInfo(View view) {

	}

	public void onClickLogout(View v) {
		showOperationRemindDialog(R.string.logout, R.string.is_logout, DialogType.TYPE_EXIT);
	}

	public void onClickWallet(View v) {
		Intent intent = new Intent(TabSettingActivity.this,
				WalletActivity.class);
		startActivity(intent);
	}

	public void onClickAbout(View v) {
		Intent intent = new Intent(TabSettingActivity.this,
				AboutActivity.class);
		startActivity(intent);
	}

	@Override
	public void doArrayDialog(int type, int index) {
		super.doArrayDialog(type, index);
	}

	/**
	 * Opens the generic settings editor and passes the title type, the setting key and its current
	 * value as the extras "title_type", "key" and "value".
	 */
	private void requestData(String type, String key, String value) {

		Intent intent = new Intent(TabSettingActivity.this,
				SettingDataAdapterActivity.class);
		intent.putExtra("title_type", type);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		startActivity(intent);
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		if ("1".equals(hasNewVersion)) {
			// The pipe must be escaped because replaceAll takes a regex: "Note A|Note B" becomes
			// two lines, while an unescaped "|" would match the empty string and put a newline
			// between every character.
			release_log = release_log.replaceAll("\\|", "\n");
			showOperationRemindDialog(R.string.verion_update_prompt,
					release_log, DialogType.TYPE_DOWNLOAD_APP);
		} else {
			showRemindUnchoiceDialog(-1, getString(R.string.verion_is_latest));
		}

	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}
    ProgressDialog mypDialog = null;

    /**
     * A fresh horizontal 0 to 100 dialog is created on each call and stored in mypDialog, which
     * the download thread and downloadHandler both use, so this must run before downloadApp.
     */
    public void showProgressDialog() {
        mypDialog = new ProgressDialog(this);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mypDialog.setTitle(R.string.warm_prompt);
        mypDialog.setMessage("downing...");
        mypDialog.setProgress(0);
        mypDialog.setMax(100);
        mypDialog.show();
    }

	@Override
	public void doOperationDialog(int dialogType) {
		super.doOperationDialog(dialogType);
        // TYPE_EXIT is the logout dialog; any other type is the update dialog
        if (DialogType.TYPE_EXIT == dialogType) {
            // Logout clears the JPush notifications, stops push and wipes the stored login info;
            // after App.exitApp, System.exit ends the whole process.
            JPushInterface.clearAllNotifications(getApplicationContext());
            JPushInterface.stopPush(this);
            SPUtil.getDefault(this).clearLoginInfo();
            App.exitApp();
            System.exit(0);

        } else {
            showProgressDialog();
            // Progress is set to 1 at once so the bar moves before the first report arrives.
            mypDialog.setProgress(1);
            downloadApp();
        }
	}

    /**
     * synchronized covers only creating and starting the thread; the download itself runs after
     * this method has returned.
     */
    public synchronized void downloadApp() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // mkdirs creates the map folder and any missing parent folders before the file
                // path is used.
                File dir = new File(AppUtils.getFilePath()+"/map/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File f = new File(AppUtils.getFilePath()+"/map/" + fileName);

				Downloader dl = new Downloader(app_url,
						f, new Downloader.ProgressListener(DOWNLOAD_THREAD_NUM) {
							@Override
							public void onProgressChanged(int percentage) {
								LogUtil.e("download", "progress:" + percentage + "%");
								// Each percentage is posted in arg1 to downloadHandler, so the
								// dialog is updated on the thread that owns that handler.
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
					// On any exception, the dialog is dismissed and FAILED is posted, and no
					// install is attempted.
					mypDialog.dismiss();
					mHandler.sendEmptyMessage(ResultCode.FAILED);
                }
            }
        }.start();
    }

	private static final int DOWNLOAD_THREAD_NUM = 2;

	int i = 10;

	/**
	 * Created during construction with no Looper argument, so it is bound to the main thread's
	 * looper; only arg1 is read, never msg.what.
	 */
	Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int percentage = msg.arg1;
			mypDialog.setProgress(percentage);
			// The install happens only at exactly 100; a report of 99 just moves the bar.
			if (percentage == 100) {
				mypDialog.dismiss();
				AppUtils.install(TabSettingActivity.this, AppUtils
						.getFilePath()
						+ "/map/"
						+ fileName);
			}
		}

	};

	public void onClickHome(View v) {
		finish();
	}

	/**
	 * EventBus calls this by name on the main thread when a SettingEvent is posted, and it reruns
	 * init.
	 */
	public void onEventMainThread(SettingEvent event) {
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Sends the account id and the installed build code. The callback always stores has_new, but
	 * it reads app_url, release_log and is_force only when has_new is "1", so otherwise those
	 * fields keep their earlier values.
	 */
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
					hasNewVersion = root.get("has_new").getAsString();
					if ("1".equals(hasNewVersion)) {
						app_url = root.get("app_url").getAsString();
						release_log = root.get("release_log").getAsString();
						is_force = root.get("is_force").getAsString();
					}

					// SUCCESS is posted for both answers; onSuccess uses hasNewVersion to decide
					// which dialog to show.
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
		fh.get("http://app.tracker.example/android/15/s1", params, callback);

	}
}
