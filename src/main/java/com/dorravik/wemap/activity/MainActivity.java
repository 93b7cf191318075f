/*
 * Hosts the app's four main screens in a TabHost driven by a radio group, keeps the screen awake
 * while it is in front, and records the screen size in App. onCreate builds the tabs in the order
 * home, GPS, notice, setting. When the checked radio button changes, each button's top icon is
 * swapped between its pressed and normal forms. After a short delay the first tab is selected. A
 * wake lock is taken in onResume and dropped in onPause. onDestroy releases the lock again, calls
 * App.exitApp and ends the process.
 */
package com.dorravik.wemap.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemapnew_mtc.R;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;

public class MainActivity extends TabActivity{
	private TabHost tabHost;
	private RadioButton homeRadio;
	private RadioButton gpsRadio;
	private RadioButton noticeRadio;
	private RadioButton settingRadio;
	private TextView main_tab_new_message;
	/**
	 * Pressed and normal icon pairs for each tab, loaded once in onCreate and reused by the radio
	 * listener on every change.
	 */
	private Drawable drawableHomePress = null;
	private Drawable drawableHome = null;
	private Drawable drawableGpsPress = null;
	private Drawable drawableGps = null;
	private Drawable drawableNoticePress = null;
	private Drawable drawableNotice = null;
	private Drawable drawableSettingPress = null;
	private Drawable drawableSetting = null;
	
	/**
	 * Dim-screen wake lock, held only between onResume and onPause.
	 */
	PowerManager.WakeLock mWakeLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, or Android throws; here
		// the request even comes before super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FinalActivity.initInjectedView(this);
		((App) getApplication()).addActivityToList(this); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 避免android手机静止一段时间后，自动锁屏
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);// 保持android手机处于唤醒状态
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		// With reference counting off, one release drops the lock however many acquires came
		// before it. So the second release in onDestroy does not unbalance a count.
		mWakeLock.setReferenceCounted(false);// 每次onResume获取、onPause释放
		drawableHomePress = getResources().getDrawable(R.drawable.icon_tab_home_press);
		drawableHome = getResources().getDrawable(R.drawable.icon_tab_home);
		// setCompoundDrawables draws a drawable only within its bounds. Each icon therefore gets
		// its intrinsic size here; without this, the icons would have zero size.
		drawableHomePress.setBounds(0, 0, drawableHomePress.getIntrinsicWidth(), drawableHomePress.getIntrinsicHeight());
		drawableHome.setBounds(0, 0, drawableHome.getIntrinsicWidth(), drawableHome.getIntrinsicHeight());
		
		drawableGpsPress = getResources().getDrawable(R.drawable.icon_tab_gps_press);
		drawableGps = getResources().getDrawable(R.drawable.icon_tab_gps);
		drawableGpsPress.setBounds(0, 0, drawableGpsPress.getIntrinsicWidth(), drawableGpsPress.getIntrinsicHeight());
		drawableGps.setBounds(0, 0, drawableGps.getIntrinsicWidth(), drawableGps.getIntrinsicHeight());
		
		drawableNoticePress = getResources().getDrawable(R.drawable.icon_tab_notice_press);
		drawableNotice = getResources().getDrawable(R.drawable.icon_tab_notice);
		drawableNoticePress.setBounds(0, 0, drawableNoticePress.getIntrinsicWidth(), drawableNoticePress.getIntrinsicHeight());
		drawableNotice.setBounds(0, 0, drawableNotice.getIntrinsicWidth(), drawableNotice.getIntrinsicHeight());
		
		drawableSettingPress = getResources().getDrawable(R.drawable.icon_tab_setting_press);
		drawableSetting = getResources().getDrawable(R.drawable.icon_tab_setting);
		drawableSettingPress.setBounds(0, 0, drawableSettingPress.getIntrinsicWidth(), drawableSettingPress.getIntrinsicHeight());
		drawableSetting.setBounds(0, 0, drawableSetting.getIntrinsicWidth(), drawableSetting.getIntrinsicHeight());
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Written to static App fields, so these values exist only once this screen has been
		// created.
		App.mScreenWidth = metric.widthPixels;     // 屏幕宽度（像素）
		App.mScreenHeight = metric.heightPixels;   // 屏幕高度（像素）
		App.mDensity = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）

		//########TabHost的使用#############
		tabHost = getTabHost();
	
		// The tags are the localized tab names, and setCurrentTabByTag in the listener must use
		// the same strings. The order of addTab fixes the indexes: home is 0, GPS 1, notice 2,
		// setting 3.
		Intent intent = new Intent().setClass(this, Home1Activity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(getString(R.string.tab_home1))
				.setIndicator(getString(R.string.tab_home1)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MainGPSGridActivity.class);
		spec = tabHost.newTabSpec(getString(R.string.tab_gps))
				.setIndicator(getString(R.string.tab_gps)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, NoticeActivity.class);
		spec = tabHost.newTabSpec(getString(R.string.tab_notice))
				.setIndicator(getString(R.string.tab_notice)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, TabSettingActivity.class);
		spec = tabHost.newTabSpec(getString(R.string.tab_setting)).setIndicator(getString(R.string.tab_setting))
				.setContent(intent);
		tabHost.addTab(spec);

		//设置当前显示哪一个标签
		tabHost.setCurrentTab(1);
		//获取单选按钮组
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		//获取单选按钮
		homeRadio = (RadioButton) findViewById(R.id.main_tab_home);
		gpsRadio = (RadioButton) findViewById(R.id.main_tab_gps);
		noticeRadio = (RadioButton) findViewById(R.id.main_tab_notice);
		settingRadio = (RadioButton) findViewById(R.id.main_tab_settings);

		// Only a change of the checked radio button switches tabs. Each case selects the tab by
		// tag, sets the pressed icon on the chosen button and the normal icon on the other three.
		// The setCurrentTab calls in this method check no radio button, so they change no icons.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) { //checkedId：按钮ID
							case R.id.main_tab_home: //ID等于第一个按钮
								tabHost.setCurrentTabByTag(getString(R.string.tab_home1));//跳转
		
								homeRadio.setCompoundDrawables(null, drawableHomePress, null, null);
								gpsRadio.setCompoundDrawables(null, drawableGps, null, null);
								noticeRadio.setCompoundDrawables(null, drawableNotice, null, null);
								settingRadio.setCompoundDrawables(null, drawableSetting, null, null);
								break;
							case R.id.main_tab_gps: //ID等于第二个按钮
								tabHost.setCurrentTabByTag(getString(R.string.tab_gps));//跳转
								
								homeRadio.setCompoundDrawables(null, drawableHome, null, null);
								gpsRadio.setCompoundDrawables(null, drawableGpsPress, null, null);
								noticeRadio.setCompoundDrawables(null, drawableNotice, null, null);
								settingRadio.setCompoundDrawables(null, drawableSetting, null, null);
								break;
							case R.id.main_tab_notice://ID等于第三个按钮
								tabHost.setCurrentTabByTag(getString(R.string.tab_notice));
							
								homeRadio.setCompoundDrawables(null, drawableHome, null, null);
								gpsRadio.setCompoundDrawables(null, drawableGps, null, null);
								noticeRadio.setCompoundDrawables(null, drawableNoticePress, null, null);
								settingRadio.setCompoundDrawables(null, drawableSetting, null, null);
								break;
							case R.id.main_tab_settings://ID等于第四个按钮
								tabHost.setCurrentTabByTag(getString(R.string.tab_setting));
					
								homeRadio.setCompoundDrawables(null, drawableHome, null, null);
								gpsRadio.setCompoundDrawables(null, drawableGps, null, null);
								noticeRadio.setCompoundDrawables(null, drawableNotice, null, null);
								settingRadio.setCompoundDrawables(null, drawableSettingPress, null, null);
								break;
						}
					}
				});

		//延迟后切换到首页标签
		new Handler().postDelayed(new Runnable() {
			// Runs on the main looper 100 ms after onCreate posts it. It turns from the GPS tab
			// (index 1), selected just above, back to the home tab; by then the GPS tab's activity
			// has already been created.
			public void run() {
				tabHost.setCurrentTab(0);
			}
		}, 100);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Taken again on every return to the foreground, matching the release in onPause.
		mWakeLock.acquire();// 保持android手机处于唤醒状态
		// MobclickAgent.onResume and onPause are called as a pair so the analytics session of this
		// screen is opened and closed.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Releasing when this screen leaves the foreground lets the device dim and sleep while
		// another app is in front.
		mWakeLock.release();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mWakeLock.release();
		// App.exitApp runs before System.exit(0), which then ends the whole process along with the
		// tab activities, so closing this screen quits the app.
		App.exitApp();
		System.exit(0);
	}

}
