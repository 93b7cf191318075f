/*
 * Binds the shared App.deviceList to swipeable list rows for DeviceActivity. getView recycles row
 * views through ViewHolder, loads each device icon with FinalBitmap and fills in an HTML summary
 * built by initSnippet. Each row's content area and ll_action panel carry their position as a tag.
 * onClick reads that tag back to call modifyDevice or delDevice on the activity. The adapter holds
 * no copy of the list, so changes to App.deviceList show only after the adapter is notified.
 */
package com.dorravik.wemap.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.activity.DeviceActivity;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.constants.LocationType;
import com.dorravik.wemapnew_mtc.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class DeviceAdapter extends BaseAdapter implements View.OnClickListener{

	private LayoutInflater							mLayoutInflater;

	private DeviceActivity context = null;
	private FinalBitmap		mLoader;
	
	/**
	 * Used by timeToString for the location time line.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public DeviceAdapter(DeviceActivity activity) {
		context = activity;
		mLayoutInflater = LayoutInflater.from(activity);
		mLoader = FinalBitmap.create(activity);
		// Icons are decoded to at most App.IMG_WIDTH_HEIGHT in each dimension; the default image
		// shows while loading and when loading fails.
		mLoader.configBitmapMaxHeight(App.IMG_WIDTH_HEIGHT);
		mLoader.configBitmapMaxWidth(App.IMG_WIDTH_HEIGHT);
		mLoader.configLoadingImage(R.drawable.loading_default);
		mLoader.configLoadfailImage(R.drawable.loading_default);
	}


	@Override
	public int getCount() {
		return App.deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return App.deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		if(convertView == null){
			itemHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_devicelist,
					null);
			itemHolder.hSView =  (HorizontalScrollView)convertView.findViewById(R.id.hsv);
			itemHolder.content = (RelativeLayout) convertView.findViewById(R.id.item_device_rly);
			itemHolder.image = (ImageView) convertView.findViewById(R.id.iv_device_photo);
			itemHolder.name = (TextView) convertView.findViewById(R.id.device_name);
			itemHolder.address = (TextView) convertView.findViewById(R.id.device_address);
			itemHolder.imei = (TextView) convertView.findViewById(R.id.device_imei);
			
			ViewGroup.LayoutParams lp = itemHolder.content.getLayoutParams();
			// The content area is made screen wide so it fills the visible row, and anything
			// beside it in the scroll view is reached only by scrolling.
			lp.width = App.mScreenWidth;

			convertView.setTag(itemHolder);
		}else{
			itemHolder = (ViewHolder) convertView.getTag();
		}
		
		DeviceBean deviceBean = App.deviceList.get(position);
		mLoader.display(itemHolder.image,deviceBean.head_icon);
		itemHolder.imei.setText("(imei:"+deviceBean.imei+")");
		String info = initSnippet(deviceBean.location.address,deviceBean);
		itemHolder.address.setText(Html.fromHtml(info));
		
		// Tags and listeners are set again on every bind, because a recycled view still holds the
		// tag of its earlier position.
		itemHolder.content.setTag(position);
		itemHolder.content.setOnClickListener(this);
		convertView.findViewById(R.id.ll_action).setTag(position);
		convertView.findViewById(R.id.ll_action).setOnClickListener(this);
		
		// A recycled row may still be swiped open; scrolling it back keeps its action panel hidden
		// at the new position.
		if(itemHolder.hSView.getScrollX()!=0){
			itemHolder.hSView.scrollTo(0, 0);
		}
		itemHolder.name.setText(context.getString(R.string.device_name,deviceBean.nick_name));
		return convertView;
	}


	static class ViewHolder {
		public HorizontalScrollView	hSView;
		public RelativeLayout content;
		public	ImageView	image;
		public	TextView	name;
		public	TextView	address;
		public TextView imei;
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the position set in getView, and the view id tells a row tap from an
		// ll_action tap.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.item_device_rly:
			context.modifyDevice(App.deviceList.get(position),position);
			break;
		case R.id.ll_action:
			context.delDevice(App.deviceList.get(position));
			break;
		default:
			break;
		}
		
	}
	
	public String initSnippet(String address,DeviceBean deviceBean) {
		if (deviceBean != null) {
			StringBuffer	content = new StringBuffer();
			// Speed text is cut to six characters, e.g. 12.345678 shows as 12.345km/h.
			if(deviceBean.location.speed.length() > 6){
				content.append(context.getString(R.string.speed) + deviceBean.location.speed.substring(0, 6) + "km/h");
			}else{
				content.append(context.getString(R.string.speed) + deviceBean.location.speed + "km/h");
			}
			content.append("\t"+context.getString(R.string.device_power, deviceBean.status.power + "%"));
			content.append("<br/>");
			String locType = "";
			// A bds flag of 1 takes priority over loc_way; otherwise the line shows GPS or the
			// loc_lbs text.
			if("1".equals(deviceBean.location.bds)){
				locType = context.getString(R.string.beidou);
			}else{
				if(LocationType.TYPE_GPS.equals(deviceBean.location.loc_way)){
					locType = "GPS";
				}else{
					locType = context.getString(R.string.loc_lbs);
				}
			}
			content.append(context.getString(R.string.loc_way) + locType);
			content.append("\t"+context.getString(R.string.device_status,(deviceBean.online.equals("1") ? context.getString(R.string.device_online):context.getString(R.string.device_offline))));
			content.append("<br/>");
			
			// A missing time counts as 0; the value is treated as milliseconds, as Date.setTime
			// expects.
			content.append(context.getString(R.string.loc_date) + timeToString(Long.parseLong(deviceBean.location.time==null ? "0":deviceBean.location.time)));
			content.append("<br/>");
			// The address comes from the parameter, not the bean, and null gets a fixed fallback
			// text.
			if(address == null){
				content.append(context.getString(R.string.address) + "未知");
			}else
				content.append(context.getString(R.string.address) + address);
			return content.toString();
		} else {
			// A null bean yields only the loc_over text.
			return context.getString(R.string.loc_over);
		}
	}
	
	public String timeToString(long time) {
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
	}
}
