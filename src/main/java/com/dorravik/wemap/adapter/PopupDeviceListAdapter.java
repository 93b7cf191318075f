/*
 * Shows devices in the popup list rows, taking each label from DeviceBean's nick_name instead of
 * casting the item to String.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;

import com.dorravik.wemap.bean.DeviceBean;

import java.util.List;

/**
 * 设备选择弹出框的适配器
 */
public class PopupDeviceListAdapter extends PopupListAdapter {

	public PopupDeviceListAdapter(Context context, List<DeviceBean> deviceList) {
		super(context, deviceList);
	}

	@Override
	protected String text(int position) {
		return ((DeviceBean) getItem(position)).nick_name;
	}
}
