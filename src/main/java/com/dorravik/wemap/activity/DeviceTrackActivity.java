/*
 * Queries a device's movement track for one chosen day and time window, then opens a map to show
 * it. A pager of calendar views reports the picked day through clickDate/changeDate into
 * mCurrentDate. A popup time picker edits the start and end labels as "HH:mm". onClickOk combines
 * that day with the two times into epoch milliseconds for the request. The parsed points are
 * stored in the static trackList, and a success result opens either the Google map or the default
 * map activity based on a saved preference. The device comes from App.curDevice or from the
 * action-bar device list.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.bean.TrackBean;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.DateUtil;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.widget.CalendarView;
import com.dorravik.wemap.widget.CalendarViewBuilder;
import com.dorravik.wemap.widget.CalendarViewPagerLisenter;
import com.dorravik.wemap.widget.CustomDate;
import com.dorravik.wemap.widget.CustomViewPagerAdapter;
import com.dorravik.wemap.widget.TimePicker;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 轨迹查询页面
 */
public class DeviceTrackActivity extends BaseActivity implements CalendarView.CallBack {
	@ViewInject(id = R.id.viewpager)
	ViewPager viewPager;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(id = R.id.show_year_view)
	TextView showYearView;
	@ViewInject(id = R.id.show_month_view)
	TextView showMonthView;
	@ViewInject(id = R.id.show_week_view)
	TextView showWeekView;
	@ViewInject(click = "onClickStart", id = R.id.start_lyt)
	LinearLayout startLyt;
	@ViewInject(click = "onClickEnd", id = R.id.end_lyt)
	LinearLayout endLyt;
	@ViewInject(click = "onClickOk", id = R.id.ok)
	Button mOk;

	@ViewInject(id = R.id.start_time)
	TextView startTime;
	@ViewInject(id = R.id.end_time)
	TextView endTime;
	@ViewInject(id = R.id.rb_lbs)
	CheckBox rbLbs;
	private CalendarViewBuilder builder = new CalendarViewBuilder();
	/**
	 * Calendar pages built by the builder and handed to the pager adapter.
	 */
	private CalendarView[] views;
	/**
	 * Day picked in the calendar; stays null until clickDate or changeDate runs, and onClickOk
	 * reads it.
	 */
	private CustomDate mCurrentDate = null;
	private DeviceBean deviceBean;
	private String loginId = "";
	/**
	 * Public static list of parsed track points; getData replaces it on success and onDestroy
	 * clears it.
	 */
	public static List<TrackBean> trackList = new ArrayList<TrackBean>();
	public static final String MAIN_ACTIVITY_CLICK_DATE = "main_click_date";
	private SPUtil spUtil = null;

	/*** 初始化控件 ***/
	private void findViewbyId() {
		mBarTitle.setText(R.string.track_query);
		mBarAction.setText("设备");
		Drawable drawable = getResources().getDrawable(R.drawable.list_x);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mBarAction.setCompoundDrawables(null, null, drawable, null);
		// Builds five calendar views with this activity as their callback, so day picks arrive in
		// clickDate and changeDate.
		views = builder.createMassCalendarViews(this, 5, this);
		setViewPager();
	}

	/*** 设置viewPager ***/
	private void setViewPager() {
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(
				views);
		viewPager.setAdapter(viewPagerAdapter);
		// Opens the pager on the item that the listener treats as the current month.
		viewPager.setCurrentItem(CalendarViewPagerLisenter.CURRENT_MONTH_ITEM);
		viewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(
				viewPagerAdapter));
	}

	/*** 显示年 月 周 ***/
	public void setShowDateViewText(int year, int month, int week) {
		showYearView.setText(year + "");
		showMonthView.setText(month + getString(R.string.month));
		// week is used as an index into DateUtil.weekName, so it must be within that array's
		// bounds.
		showWeekView.setText(DateUtil.weekName[week]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_track);
		FinalActivity.initInjectedView(this);
		spUtil = SPUtil.getDefault(this);
		loginId = spUtil.getId();
		// Starts with the app-wide current device; selectDevice can replace it later.
		deviceBean = App.curDevice;
		findViewbyId();
	}

	/**
	 * Turns the picked day plus the two "HH:mm" labels into epoch milliseconds, then requests the
	 * track; mCurrentDate must already be set.
	 */
	public void onClickOk(View v) {

		Date startDate = strToDate(startTime.getText().toString().trim(),
				"HH:mm");
		Calendar calendar = Calendar.getInstance();
		// CustomDate months are 1-based and Calendar months 0-based, so a picked March 12 at 08:30
		// becomes set(year, 2, 12, 8, 30).
		calendar.set(mCurrentDate.year, mCurrentDate.month - 1,
				mCurrentDate.day, startDate.getHours(), startDate.getMinutes());
		startTimeMillisecond = calendar.getTimeInMillis();

		Date endDate = strToDate(endTime.getText().toString().trim(), "HH:mm");
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(mCurrentDate.year, mCurrentDate.month - 1,
				mCurrentDate.day, endDate.getHours(), endDate.getMinutes());
		endTimeMillisecond = endCalendar.getTimeInMillis();
		getData();
	}

	public void onClickStart(View v) {
		initDTPPopupWindowView(true);
		// Both pickers anchor to the start row at the bottom-centre; only the flag decides which
		// label gets updated.
		mDTPPopupWindow.showAtLocation((View) findViewById(R.id.start_lyt),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	public void onClickEnd(View v) {
		initDTPPopupWindowView(false);
		mDTPPopupWindow.showAtLocation((View) findViewById(R.id.start_lyt),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/****
	 * 时间选择控件 弹出框
	 */
	PopupWindow mDTPPopupWindow;
	TimePicker tp_picker = null;
	/**
	 * Only logs picker changes; the labels change only when confirm is pressed.
	 */
	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {
		@Override
		public void onChange(int hour, int minute) {
			Log.i("tag", "onTimeChanged====    " + hour + "-" + minute);
		}
	};
	String startTimeStr = null;
	String endTimeStr = null;
	/**
	 * Shared by the popup and onClickOk. In the popup they hold time-of-day values parsed from
	 * "HH:mm"; onClickOk overwrites them with full date-time instants.
	 */
	long startTimeMillisecond = 0;
	long endTimeMillisecond = 0;

	/**
	 * Builds a fresh popup for each open, preset to the current label of whichever end is being
	 * edited.
	 */
	public void initDTPPopupWindowView(final boolean isStartTime) {
		View view = getLayoutInflater().inflate(R.layout.track_date_time_dialog,
				null);

		// Full screen width and wrap-content height; setFocusable(false) leaves focus outside the
		// popup, and outside touches are allowed.
		mDTPPopupWindow = new PopupWindow(view, App.mScreenWidth,
				LayoutParams.WRAP_CONTENT);
		mDTPPopupWindow.setAnimationStyle(R.style.AnimationLRSliding);
		mDTPPopupWindow.setOutsideTouchable(true);
		mDTPPopupWindow.setFocusable(false);
		mDTPPopupWindow.update();
		mDTPPopupWindow
				.setOnDismissListener(new MyOnDismissListener(mDTPPopupWindow));

		tp_picker = (TimePicker) view.findViewById(R.id.tp_picker);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		
		String time;
		if (isStartTime) {
			time = startTime.getText().toString();
		} else {
			time = endTime.getText().toString();
		}
		// Both labels are re-parsed so the confirm check compares against the other end's current
		// value.
		startTimeMillisecond = strToDate(startTime.getText().toString().trim(),"HH:mm").getTime();
		endTimeMillisecond = strToDate(endTime.getText().toString().trim(),"HH:mm").getTime();

		// Assumes the label is exactly "HH:mm": characters 0-1 are the hour and 3-4 the minute, so
		// "09:05" presets 9 and 5.
		tp_picker.setHourOfDay(Integer.parseInt(time.substring(0, 2)));
		tp_picker.setMinute(Integer.parseInt(time.substring(3,5)));
		tp_picker.setOnChangeListener(tp_onchanghelistener);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour = tp_picker.getHourOfDay();
				int minute = tp_picker.getMinute();
				// Zero-pads both parts so the result parses back with "HH:mm"; hour 7 and minute 5
				// give "07:05".
				StringBuffer datetimesb = new StringBuffer();
				if (hour < 10) {
					datetimesb.append("0" + hour + ":");
				} else {
					datetimesb.append(hour + ":");
				}
				if (minute < 10) {
					datetimesb.append("0" + minute);
				} else {
					datetimesb.append(minute);
				}
				// A new time is shown only if start stays strictly before end; otherwise a toast
				// appears and the label keeps its old text.
				if (isStartTime) {
					startTimeStr = datetimesb.toString();
					startTimeMillisecond = strToDate(startTimeStr, "HH:mm").getTime();
					// Both values are times of day on the same base date, so the comparison is
					// purely by clock time: 08:30 against 17:00 passes.
					if (startTimeMillisecond < endTimeMillisecond) {
						startTime.setText(startTimeStr);
					}else {
						Toast.makeText(DeviceTrackActivity.this, R.string.end_dy_start, Toast.LENGTH_LONG).show();
					}
				} else {
					endTimeStr = datetimesb.toString();
					endTimeMillisecond = strToDate(endTimeStr, "HH:mm").getTime();
					if (startTimeMillisecond < endTimeMillisecond) {
						endTime.setText(endTimeStr);
					}else {
						Toast.makeText(DeviceTrackActivity.this, R.string.end_dy_start, Toast.LENGTH_LONG).show();
					}
					
				}
				// The popup closes whether or not the new time was accepted.
				if (mDTPPopupWindow != null) {
					mDTPPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * SimpleDateFormat.parse with a ParsePosition returns null instead of throwing when the text
	 * does not match the format.
	 */
	public static Date strToDate(String strDate, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	public void getData() {
		// Without a device no request is sent; the user is told to pick one from the top-right
		// list.
		if (deviceBean == null) {
			showToast("请先在右上角选择设备");
		} else {
			showTipsDialogs();
			AjaxParams params = new AjaxParams();
			addParams(params);
			params.put("account_id", loginId);
			params.put("device_id", deviceBean.device_id);
			// Times are sent as epoch-millisecond strings taken from the last onClickOk
			// computation.
			params.put("begin_time", String.valueOf(startTimeMillisecond));
			params.put("end_time", String.valueOf(endTimeMillisecond));
			// The checkbox state is sent as "1" or "0" in the sign parameter.
			params.put("sign", rbLbs.isChecked() ? "1" : "0");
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
						Gson gson = new Gson();
						// Takes the "dt" field from the response root and lets Gson map it into a
						// list of TrackBean.
						String locations = root.get("dt").toString();
						trackList = gson.fromJson(locations,
								new TypeToken<List<TrackBean>>() {
								}.getType());
						// SUCCESS is posted only when the parsed list is non-null.
						if (trackList != null) {
							mHandler.sendEmptyMessage(ResultCode.SUCCESS);
						}
					} else {
						Message msg = new Message();
						msg.what = ResultCode.ABNORMAL;
						msg.obj = message;
						mHandler.sendMessage(msg);
					}
				}
			};
			sendCode("14/s1", params, callback);
		}
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		// The saved "map" value picks the map screen: the English or Chinese Google Map label
		// opens TrackGeoMapActivity, and any other value, including none, opens TrackMapActivity.
		String mapType = spUtil.getValue("map");
		Intent intent = null;
		if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
			intent = new Intent(DeviceTrackActivity.this,
					TrackGeoMapActivity.class);
		} else {
			intent = new Intent(DeviceTrackActivity.this, TrackMapActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Shows the chosen device's nickname in the action bar whenever the screen comes back into
		// view.
		if (deviceBean != null) {
			mBarAction.setText(deviceBean.nick_name);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the shared static list when this screen is destroyed.
		if (trackList != null) {
			trackList.clear();
		}
	}

	@Override
	public void clickDate(CustomDate date) {
		// Both calendar callbacks record the day and refresh the year, month and weekday labels in
		// the same way.
		mCurrentDate = date;
		setShowDateViewText(date.year, date.month, date.week);
	}

	@Override
	public void onMesureCellHeight(int cellSpace) {

	}

	@Override
	public void changeDate(CustomDate date) {
		mCurrentDate = date;
		setShowDateViewText(date.year, date.month, date.week);
	}

	/*** 点击home ***/
	public void onClickHome(View v) {
		finish();
	}

	/*** 点击上面的action ***/
	public void onClickAction(View v) {
		showDeviceList(mBarAction);
	}

	@Override
	protected void selectDevice(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
		mBarAction.setText(deviceBean.nick_name);
	}
	
	/**
	 * 弹出框关闭监听，关闭后释放引用
	 */
	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		/**
		 * Popup this listener was created for; the reference is dropped after dismissing it.
		 */
		PopupWindow mPopupWindow = null;

		MyOnDismissListener(PopupWindow mPopupWindow) {
			this.mPopupWindow = mPopupWindow;
		}

		@Override
		public void onDismiss() {
			// The popup is dismissed and its reference released only if it is still showing when
			// this runs.
			if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}
	}
}
