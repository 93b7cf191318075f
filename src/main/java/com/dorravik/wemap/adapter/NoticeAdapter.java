/*
 * Binds NoticeBean items to rows showing title, content and date. The time is a string of epoch
 * milliseconds; it is formatted as yyyy-MM-dd HH:mm in the device's time zone and shown as is when
 * it is not a number. setDataList replaces the list the adapter reads.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravik.wemap.bean.NoticeBean;
import com.dorravik.wemapnew_mtc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Shared by all rows; it formats in the default time zone.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Public and initially empty; it may be set to null, and getCount then reports 0.
	 */
	public List<NoticeBean> noticeList = new ArrayList<NoticeBean>();

	public NoticeAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
	 */
	public void setDataList(List<NoticeBean> noticeList) {
		this.noticeList = noticeList;
	}

	public int getCount() {
		return noticeList != null ? noticeList.size() : 0;
	}

	public Object getItem(int position) {
		return noticeList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_noticelist, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoticeBean noticeBean = noticeList.get(position);

		holder.title.setText(noticeBean.title);
		holder.content.setText(noticeBean.content);
		holder.date.setText(formatTime(noticeBean.time));

		return convertView;
	}

	/** 毫秒时间转为日期,非数字原样显示 */
	private String formatTime(String time) {
		try {
			// "0" gives the epoch start in local time. "abc" and null both throw
			// NumberFormatException and are returned unchanged.
			return simpleDateFormat.format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	static class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView date;
	}
}
