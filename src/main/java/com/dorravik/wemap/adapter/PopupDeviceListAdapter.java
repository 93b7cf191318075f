package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemapnew_mtc.R;

import java.util.List;

/**
 * 设备选择弹出框的适配器
 */
public class PopupDeviceListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<DeviceBean> deviceList;

	public PopupDeviceListAdapter(Context context, List<DeviceBean> deviceList) {
		this.deviceList = deviceList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return deviceList != null ? deviceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_popup, null);
			holder.text = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(deviceList.get(position).nick_name);
		return convertView;
	}

	static class ViewHolder {
		public TextView text;
	}
}
