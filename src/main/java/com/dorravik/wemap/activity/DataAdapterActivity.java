/*
 * Lets the user pick one value for a single setting of one device from a list of radio rows, then
 * saves it to the server. onCreate reads the title_type, device and relatedType extras and uses
 * them to pick the screen title, the value array, the object_id sent with the request and the
 * current value. DataAdapter draws the rows, preselects the one equal to defaultValue and records
 * the pick in currentPosition, which the save action uses. On a successful reply the local
 * DeviceBean status is updated, a MODIFY DeviceEvent is posted on EventBus, and mHandler's SUCCESS
 * path calls onSuccess, which closes the screen.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class DataAdapterActivity extends BaseActivity {
	
	@ViewInject(id = R.id.list)
	ListView mListView;
	
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	
	public static final String TYPE_DATE = "type_date";//时间
	public static final String TYPE_MAP = "type_map";
	public static final String TYPE_SPEED = "type_speed";//超速
	/** 需要设备相关型的时候，需要传递relatedType 参数 */
	public static final String TYPE_ONOFF = "type_onoff";//开关
	/**
	 * Account id read from the stored defaults and sent as account_id.
	 */
	private String loginId;
	
	//info标识
	private String title_type;
	//relatedType标识
	private String relatedType = "";
	
	/**
	 * Device passed in by the caller; its status supplies the preselected value and, after a
	 * successful save, is updated in place and posted.
	 */
	private DeviceBean deviceBean = null;
	/**
	 * Sent as object_id; its value depends on title_type and, for on/off, on relatedType.
	 */
	private String objectId = "";
	//记录默认显示的哪一个
	int currentPosition = -1;
	
	/**
	 * Values offered as rows; it stays null for a title_type not handled in onCreate, which leaves
	 * the list empty.
	 */
	String[] array = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_list);
		FinalActivity.initInjectedView(this);
		
		loginId = SPUtil.getDefault(this).getId();
		//设置页面传递过来的
		title_type = getIntent().getStringExtra("title_type");
		deviceBean = (DeviceBean)getIntent().getSerializableExtra("device");
		relatedType = getIntent().getStringExtra("relatedType");
		
		// The caller must pass title_type and device, and on/off screens also need relatedType,
		// since all three are dereferenced here.
		if(title_type.equals(TYPE_DATE)){//时间
			mBarTitle.setText(R.string.title_time);
			objectId = "2";
			
			array = getResources().getStringArray(R.array.array_date);
			defaultValue = deviceBean.status.loop;
		}else if(title_type.equals(TYPE_SPEED)){
			objectId = "3";
			mBarTitle.setText(R.string.title_speed);
			array = getResources().getStringArray(R.array.array_speed);
			
			defaultValue = deviceBean.status.top_speed;
		}else if(title_type.equals(TYPE_ONOFF)){//开关
			mBarTitle.setText(R.string.onoff);
			if(relatedType.equals("call")){
				objectId = "1";
				// An empty status maps to "0", so a blank call_monitor, for example, preselects
				// the row whose value is "0", shown as off.
				defaultValue = deviceBean.status.call_monitor.equals("") ? "0" : deviceBean.status.call_monitor;
			}else if(relatedType.equals("acc")){
				objectId = "2";
				defaultValue = deviceBean.status.acc.equals("") ? "0" : deviceBean.status.acc;
			}else if(relatedType.equals("power_saving")){
				objectId = "3";
				defaultValue = deviceBean.status.power_saving.equals("") ? "0" : deviceBean.status.power_saving;
			}else if(relatedType.equals("gps")){
				objectId = "4";
				// gps has no stored status, so no row matches and nothing is preselected until the
				// user taps one.
				defaultValue = "";
			}else if(relatedType.equals("speed")){//超速报警
				objectId = "5";
				defaultValue = deviceBean.status.overspeed_warn.equals("") ? "0" : deviceBean.status.overspeed_warn;
			}else if(relatedType.equals("low_power")){//低电量报警
				objectId = "6";
				defaultValue = deviceBean.status.lowpower_warn.equals("") ?"0" : deviceBean.status.lowpower_warn;
			}else if(relatedType.equals("light_onof")){//宠物灯开关
				objectId = "7";
				defaultValue = deviceBean.status.pet_lamp.equals("") ? "0" : deviceBean.status.pet_lamp;
			}
			
			array = getResources().getStringArray(R.array.array_onoff);
		}
		
		mBarAction.setText(R.string.save);
		
		mListView.setAdapter(mAdapter = new DataAdapter());
	}
	
	public void onClickHome(View view) {
		finish();
	}

	/**
	 * Saves the value of the picked row; if no row matched or was tapped, currentPosition is still
	 * -1 and the action does nothing.
	 */
	public void onClickAction(View view) {
		//尚未选中任何选项
		if (currentPosition == -1) {
			return;
		}
		//这里拿到得是选中的数据
		String value = array[currentPosition];
		saveDeviceSetting(value);
	}

	/**
	 * 保存设备设置
	 */
	public void saveDeviceSetting(final String value) {
		// The request carries the signed default parameters from addParams plus the account,
		// device and object_id.
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		//设置部位
		params.put("object_id", objectId);
		// On/off screens send the raw value as onoff; other screens wrap it in a JSON object keyed
		// by relatedType, so "speed" with value "80" gives {"speed":"80"}.
		if(title_type.equals(TYPE_ONOFF)){//如果是开关的话
			params.put("onoff", value);
		}else{
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty(relatedType, value);
			params.put("related",jsonObj.toString());
		}

		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure shows the retry toast through mHandler's FAILED path.
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			};

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);
				// isSuccess and message are Callback fields, read after super.onSuccess(t) has
				// handled the reply.
				if (isSuccess) {
					DeviceEvent deviceEvent = new DeviceEvent();
					deviceEvent.state = DeviceEvent.STATE.MODIFY;
					
					if(title_type.equals(TYPE_ONOFF)){
						if(relatedType.equals("call")){
							deviceBean.status.call_monitor = value;
						}else if(relatedType.equals("acc")){
							deviceBean.status.acc = value;
						}else if(relatedType.equals("power_saving")){
							deviceBean.status.power_saving = value;
						}else if(relatedType.equals("gps")){
							//gps 没有对应的本地状态字段
						}else if(relatedType.equals("speed")){
							deviceBean.status.overspeed_warn = value;
						}else if(relatedType.equals("low_power")){
							deviceBean.status.lowpower_warn = value;
						}else if(relatedType.equals("light_onof")){
							deviceBean.status.pet_lamp = value;
						}
					}else{
						// For screens other than on/off, relatedType "loop" or "speed" picks the
						// local field; any other key leaves the status unchanged, but the event is
						// still posted.
						if("loop".equals(relatedType)){
							deviceBean.status.loop = value;
						}else if("speed".equals(relatedType)){
							deviceBean.status.top_speed = value;
						}
					}
					
					deviceEvent.deviceBean = deviceBean;
					
					// Posted before the SUCCESS message, so subscribers get the updated bean
					// before this screen finishes.
					EventBus.getDefault().post(deviceEvent);
					
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					// mHandler shows the server message as a toast, and the screen stays open.
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			};
		};

		FinalHttp finalHttp = new FinalHttp();
		// Uses a default-configured client rather than sendCode; on/off settings and other
		// settings go to different endpoints.
		if(title_type.equals(TYPE_ONOFF)){
			finalHttp.get("http://app.tracker.example/android/6/s1", params, callback);
		}else{
			finalHttp.get("http://app.tracker.example/android/7/s1", params, callback);
		}
	}
	
	@Override
	public void onSuccess() {
		super.onSuccess();
		finish();
	}
	
	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}
	
	private DataAdapter mAdapter = null;
	class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows when no value array was chosen.
			return array != null ? array.length : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		ViewHolder holder = null;

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			LayoutInflater inflater = getLayoutInflater();

			// A recycled view without a holder tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_datalist, null);
				holder.check_radio = (RadioButton) convertView
						.findViewById(R.id.check_radio);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//不同的前缀
			String value = array[position];
			// Row labels by type: time values get the R.string.ss suffix, speeds get " km/h", and
			// on/off shows the off string for "0" and the on string for anything else.
			if (title_type.equals(TYPE_DATE)) {
				holder.tv_name.setText(value + getString(R.string.ss));
			} else if (title_type.equals(TYPE_SPEED)) {
				holder.tv_name.setText(value + " km/h");
			} else if(title_type.equals(TYPE_ONOFF)){
				if("0".equals(value)){
					holder.tv_name.setText(R.string.off);
				}else{
					holder.tv_name.setText(R.string.on);
				}
			}else{
				holder.tv_name.setText(value);
			}
			
			// The preselection is found while drawing: a drawn row equal to defaultValue sets
			// currentPosition, so a matching row that has not been drawn yet has not set it.
			if(defaultValue.equals(value)){//如果相同，以此为默认
				currentPosition = position;
			}
			holder.check_radio.setTag(position);//目的为了点击是传递当前的下标
			holder.check_radio.setOnClickListener(new View.OnClickListener() {

				// The tag holds this row's position; defaultValue moves to the tapped value so
				// later redraws keep matching this row, then all visible rows redraw to move the
				// check.
				@Override
				public void onClick(View arg0) {
					//更改设置选中的position
					currentPosition = Integer.parseInt(arg0.getTag().toString());
					//更改默认时候选中状态的时间，方便单击时候，选择其他项在方便更改
					defaultValue = array[currentPosition];
					
					mAdapter.notifyDataSetChanged();
				}
			});
			
			// While no position is known, the radio's checked state is left as it is.
			if(currentPosition != -1){//说明有默认位置了
				if(position == currentPosition){
					holder.check_radio.setChecked(true);
				}else{
					holder.check_radio.setChecked(false);
				}
			}
			// The radio shows the raw array value, while tv_name shows the formatted label.
			holder.check_radio.setText(array[position]);
			return convertView;
		}
	}
	
	/**
	 * Value to preselect; set in onCreate and moved on each tap.
	 */
	private String defaultValue = "";
	static final class ViewHolder {
		public RadioButton check_radio;
		public TextView tv_name;
	}
}
