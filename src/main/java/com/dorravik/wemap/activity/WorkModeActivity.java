/*
 * Lets the user view and change the work mode of the current device, taken from App.curDevice or
 * picked later through selectDevice. initData copies the bean's mode, work time and sleep value
 * onto three check boxes and two inputs. The check box clicks and the time picker popup write
 * edits back onto that same bean. onClickModify checks the sleep minutes and calls deviceControl,
 * which sends the mode as a GET request and, on success, posts a MODIFY DeviceEvent carrying the
 * bean and signals mHandler. Edits change the bean in place, so they are visible elsewhere even
 * before the request succeeds.
 */
package com.dorravik.wemap.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.widget.TimePicker;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkModeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * loginId is read from stored preferences in onCreate; deviceId is the current bean's
	 * device_id, or empty when there is no device.
	 */
	String loginId,deviceId;
	@ViewInject(click = "onClickHome",id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction",id = R.id.actionbar_action)
	TextView mBarAction;
	@ViewInject(id = R.id.radio_normal)
	CheckBox mRbNoraml;
	@ViewInject(id = R.id.radio_general_save_power)
	CheckBox mRbGeneralSavePower;
	@ViewInject(id = R.id.radio_save_power)
	CheckBox mRbSavePower;
	@ViewInject(id = R.id.rg_work_mode)
	RadioGroup mRgWorkMode;
	
	@ViewInject(id = R.id.lyt_work)
	LinearLayout mLytWork;
	@ViewInject(id = R.id.lyt_sleep)
	LinearLayout mLytSleep;
	@ViewInject(click = "onClickTime",id = R.id.work_time)
	TextView mWorkTime;
	@ViewInject(id = R.id.sleep_time)
	EditText mSleepTime;
	@ViewInject(click = "onClickModify",id = R.id.modify_bt)
	Button mModify;
	/**
	 * Set from the shown work time text each time the time picker popup is built.
	 */
	long			startTimeMillisecond;
	/**
	 * Starts as App.curDevice, and the same object is edited in place by onClick and
	 * deviceControl.
	 */
	DeviceBean deviceBean = null;//当前设备
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_mode);
		FinalActivity.initInjectedView(this);
		loginId = SPUtil.getDefault(this).getId();
		deviceBean = App.curDevice;

		Drawable drawable = getResources().getDrawable(R.drawable.list_x);
		// setCompoundDrawables needs bounds already set, so the icon is sized to its minimum size
		// before it is placed to the right of the device name.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mBarAction.setCompoundDrawables(null, null, drawable, null);
		
		// initData needs the injected views and deviceBean, so it runs last.
		initData();
	}

	public void initData(){
		// With no device only deviceId is cleared; the views keep their layout defaults and the
		// check boxes get no click listener.
		if(deviceBean != null){
			deviceId = deviceBean.device_id;
			
			mLytWork.setVisibility(View.GONE);
			mLytSleep.setVisibility(View.GONE);
			mBarTitle.setText(R.string.work_mode1);
			mBarAction.setText(deviceBean.nick_name);
			// All three boxes are cleared first, so exactly one is checked, or none for an unknown
			// mode; the work and sleep rows show only for mode 3.
			mRbNoraml.setChecked(false);
			mRbGeneralSavePower.setChecked(false);
			mRbSavePower.setChecked(false);
			if(deviceBean.status.work_mode.mode.equals("1")){
				mRbNoraml.setChecked(true);
			} else if(deviceBean.status.work_mode.mode.equals("2")){
				mRbGeneralSavePower.setChecked(true);
			} else if(deviceBean.status.work_mode.mode.equals("3")){
				mRbSavePower.setChecked(true);
				mLytWork.setVisibility(View.VISIBLE);
				mLytSleep.setVisibility(View.VISIBLE);
			}
			String workTime  = deviceBean.status.work_mode.work_time;
			if(workTime != null && !"".equals(workTime)){
				// The stored time is four digits with no colon, e.g. 0830 shows as 08:30;
				// deviceControl removes the colon again before sending.
				mWorkTime.setText(workTime.substring(0,2)+":"+workTime.substring(2, workTime.length()));
			}
			mSleepTime.setText(deviceBean.status.work_mode.sleep);
			mRbNoraml.setOnClickListener(this);
			mRbGeneralSavePower.setOnClickListener(this);
			mRbSavePower.setOnClickListener(this);
		} else {
			deviceId = "";
		}
	}

	public void onClickHome(View v){
		finish();
	}

	public void onClickAction(View v) {
		showDeviceList(mBarAction);
	}

	public void onClickModify(View v) {
		if (deviceBean == null) {
			return;
		}
		// The progress dialog opens before validation, so the too-short branch has to close it
		// itself.
		showTipsDialogs();

		String sleepTime = mSleepTime.getText().toString();
		// an empty or non-numeric entry counts as too short; only the save-power mode (3) sleeps
		int sleepMinutes;
		try {
			sleepMinutes = Integer.parseInt(sleepTime);
		} catch (NumberFormatException e) {
			sleepMinutes = 0;
		}
		if ("3".equals(deviceBean.status.work_mode.mode) && sleepMinutes < 5) {
			closeTipsDialogs();
			showToast("工作时间不能少于5分钟");
		} else {
			deviceControl("");
		}

	}

	public void deviceControl(String related){
		AjaxParams params = new AjaxParams();
		// addParams comes from BaseActivity; the bean's current mode is sent as onoff.
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceId);
		params.put("object_id", "3");
		params.put("onoff", deviceBean.status.work_mode.mode);
		if("3".equals(deviceBean.status.work_mode.mode)){
			JSONObject jsonObj = new JSONObject();
			try {
				// Each assignment inside put also stores the entered value on deviceBean, so the
				// posted event carries it; e.g. a shown 08:05 is sent and stored as 0805.
				jsonObj.put("work_time", deviceBean.status.work_mode.work_time = mWorkTime.getText().toString().replace(":", ""));
				// app_time is the phone's current local time as HHmm.
				jsonObj.put("app_time", dateToStr("HHmm"));
				jsonObj.put("sleep", deviceBean.status.work_mode.sleep = mSleepTime.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Modes 1 and 2 send no related parameter.
			params.put("related", jsonObj.toString());
		}
		Callback callback = new Callback(tag) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : "+t);
				// isSuccess and message are Callback fields, read after super.onSuccess has
				// handled the response text.
				if (isSuccess) {
					DeviceEvent deviceEvent = new DeviceEvent();
					deviceEvent.state = DeviceEvent.STATE.MODIFY;
					deviceEvent.deviceBean = deviceBean;
					// Subscribers on the default EventBus receive the edited bean.
					EventBus.getDefault().post(deviceEvent);
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
				}else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A transport failure is reported as FAILED. A server reply that is not a success
				// goes out as ABNORMAL with the server message.
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			}
		};
		FinalHttp fh = new FinalHttp();
		fh.get("http://app.devicecloud.example/android/6/s1", params, callback);
	}
	
	@Override
	public void onSuccess() {
		super.onSuccess();
		// Runs after the base success handling and adds a toast.
		showToast("Modify Success!!!");
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}
	
	public void onClickTime(View v){
		// A new popup is built on each tap, so it starts from the current work time text.
		initDTPPopupWindowView();
		// Shown at the bottom of the window, centred horizontally; the view passed in only
		// supplies the window token.
		mDTPPopupWindow.showAtLocation((View) findViewById(R.id.rg_work_mode), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	TimePicker tp_picker = null;		
	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener(){

		@Override
		public void onChange(int hour, int minute) {
			Log.i("tag", "onTimeChanged====    " +hour + "-" + minute);
		}
		
	};
	PopupWindow mDTPPopupWindow;
	/**
	 * 弹窗关闭时确保其被关闭并释放引用
	 */
	class MyOnDismissListener implements PopupWindow.OnDismissListener{
		PopupWindow mPopupWindow;
		MyOnDismissListener(PopupWindow popupWindow){
			mPopupWindow = popupWindow;
		}
		@Override
		public void onDismiss() {
			// Dismisses the held window only while it still shows, then drops the reference so
			// later calls do nothing.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}
	}
	public void initDTPPopupWindowView() {
		// Any earlier popup is dismissed before the field is replaced, so only one is on screen.
		if (mDTPPopupWindow != null) {
			mDTPPopupWindow.dismiss();
		}
		View view = getLayoutInflater().inflate(R.layout.track_date_time_dialog, null);
		mDTPPopupWindow = new PopupWindow(view, App.mScreenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mDTPPopupWindow.setAnimationStyle(R.style.AnimationLRSliding);
		mDTPPopupWindow.setOutsideTouchable(true);
		// Not focusable, so key events stay with the activity and onKeyDown closes the popup on
		// back; a touch outside also closes it.
		mDTPPopupWindow.setFocusable(false);
		mDTPPopupWindow.update();
		mDTPPopupWindow.setOnDismissListener(new MyOnDismissListener(mDTPPopupWindow));
		tp_picker = (TimePicker)view.findViewById(R.id.tp_picker);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		startTimeMillisecond = strToDate(mWorkTime.getText().toString().trim(), "HH:mm").getTime();
		tp_picker.setOnChangeListener(tp_onchanghelistener);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour = tp_picker.getHourOfDay();
				int minute = tp_picker.getMinute();
			
				StringBuffer datetimesb = new StringBuffer();
				// Both parts are padded to two digits, e.g. hour 8 and minute 5 give 08:05, which
				// matches the HH:mm display from initData.
				if(hour<10){
					datetimesb.append("0"+hour+":");
				}else{
					datetimesb.append(hour+":");
				}
				if(minute<10){
					datetimesb.append("0"+minute);	
				}else{
					datetimesb.append(minute);
				}
				mWorkTime.setText(datetimesb.toString());
				if (mDTPPopupWindow != null) {
					mDTPPopupWindow.dismiss();
				}
			}
		});

	}
	
	/**
	 * Parsing through a ParsePosition returns null on failure instead of throwing.
	 */
	public static Date strToDate(String strDate,String format) {
		  SimpleDateFormat formatter = new SimpleDateFormat(format);
		  ParsePosition pos = new ParsePosition(0);
		  Date strtodate = formatter.parse(strDate, pos);
		  return strtodate;
    }
	
	/**
	 * Formats the current moment in the default time zone with the given pattern.
	 */
	public static String dateToStr(String format){
        Date currentTime = new Date();  
        SimpleDateFormat formatter = new SimpleDateFormat(format);  
        String t = formatter.format(currentTime);  
        return t;  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first closes an open time picker; only when none is showing does the base class
		// handle the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mDTPPopupWindow != null && mDTPPopupWindow.isShowing()) {
			mDTPPopupWindow.dismiss();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// The three check boxes act as one choice: each click clears the other two, hides the work
		// and sleep rows, closes any open time picker and writes the mode to the bean. Only mode 3
		// shows the rows again.
		mLytWork.setVisibility(View.GONE);
		mLytSleep.setVisibility(View.GONE);
		if(v.getId() == R.id.radio_save_power){
			mRbGeneralSavePower.setChecked(false);
			mRbNoraml.setChecked(false);
			if(mDTPPopupWindow != null){
				mDTPPopupWindow.dismiss();
			}
			mLytWork.setVisibility(View.VISIBLE);
			mLytSleep.setVisibility(View.VISIBLE);
			deviceBean.status.work_mode.mode = "3";
		} else if(v.getId() == R.id.radio_general_save_power){
			if(mDTPPopupWindow != null){
				mDTPPopupWindow.dismiss();
			}
			mRbNoraml.setChecked(false);
			mRbSavePower.setChecked(false);
			deviceBean.status.work_mode.mode = "2";
		} else if(v.getId() == R.id.radio_normal){
			if(mDTPPopupWindow != null){
				mDTPPopupWindow.dismiss();
			}
			mRbGeneralSavePower.setChecked(false);
			mRbSavePower.setChecked(false);
			deviceBean.status.work_mode.mode = "1";
		}
		
	}
	/*当选择的设备改变时*/
	@Override
	protected void selectDevice(DeviceBean bean) {
		// A null selection stores null but leaves deviceId and the screen unchanged, so
		// onClickModify then does nothing.
		deviceBean = bean;
		if(deviceBean != null){
			deviceId = deviceBean.device_id;
			initData();
		}
	}
}
