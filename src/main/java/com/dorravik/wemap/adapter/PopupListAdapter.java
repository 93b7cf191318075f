/*
 * Shows any list as one-line popup rows. getView asks text(position) for each label, and text by
 * default casts the item to String. Subclasses override text for other item types.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

import java.util.List;

/**
 * 字符串列表弹出框的适配器
 */
public class PopupListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<?> list;

	public PopupListAdapter(Context context, List<?> list) {
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, so items are told apart by position only.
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

		holder.text.setText(text(position));
		return convertView;
	}

	protected String text(int position) {
		// Items that are not strings throw ClassCastException here unless a subclass overrides
		// this method.
		return (String) list.get(position);
	}

	static class ViewHolder {
		public TextView text;
	}
}
