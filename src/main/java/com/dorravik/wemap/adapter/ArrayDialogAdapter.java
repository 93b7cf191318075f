/*
 * Single-choice list adapter. Each row shows a string and a radio button, and checkIndex marks the
 * chosen row. Both the row and its radio button carry the row's ViewHolder as their tag and listen
 * with this adapter. A click on either reads the holder's position, stores it as checkIndex and
 * redraws, so exactly one radio appears checked.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

/**
 * 单选数组对话框的适配器,checkIndex为当前选中项
 */
public class ArrayDialogAdapter extends ArrayDialogAdapter1 implements View.OnClickListener {

	public int checkIndex;

	public ArrayDialogAdapter(Context context, String[] array, int checkIndex) {
		super(context, array);
		this.checkIndex = checkIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Uses its own row layout with a radio button. This ViewHolder is the nested class
			// below, not the parent's.
			convertView = mLayoutInflater.inflate(R.layout.item_array_dialog, null);
			holder.check_radio = (RadioButton) convertView.findViewById(R.id.check_radio);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
			convertView.setOnClickListener(this);
			holder.check_radio.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows serve different positions, so the position must be refreshed on every bind
		// for onClick to read the right one.
		holder.position = position;
		holder.tv_name.setText((String) getItem(position));
		// The radio button needs the holder as its tag too, since a click on it reaches onClick
		// with the button as the view.
		holder.check_radio.setTag(holder);
		holder.check_radio.setChecked(position == checkIndex);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		checkIndex = ((ViewHolder) v.getTag()).position;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public int position;
		public RadioButton check_radio;
		public TextView tv_name;
	}
}
