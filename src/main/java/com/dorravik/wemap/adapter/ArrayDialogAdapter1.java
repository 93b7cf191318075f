/*
 * Shows an array of strings as one-line rows and recycles rows through a ViewHolder tag. Taps are
 * left to the list's item-click handling. mLayoutInflater is protected so the radio-button
 * subclass can inflate its own layout.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

/**
 * 数组对话框的适配器(点击即选,由ListView的item点击处理)
 */
public class ArrayDialogAdapter1 extends BaseAdapter {

	protected LayoutInflater mLayoutInflater;
	private String[] array;

	public ArrayDialogAdapter1(Context context, String[] array) {
		this.array = array;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array shows an empty list instead of failing.
		return array != null ? array.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, so callers must identify items by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_array_dialog1, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(array[position]);
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_name;
	}
}
