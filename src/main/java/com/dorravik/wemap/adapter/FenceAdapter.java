/*
 * Shows a FenceActivity's fence list as rows that can be swiped to reveal an action panel.
 * setListData swaps in the list that getView and onClick read. getView fills each recycled row
 * with the fence name, an alarm summary and an on/off image, and tags the content, action panel
 * and switch with their position. A touch listener snaps a swipe fully open or shut when the
 * finger lifts. onClick passes each tap to onItemClick, onDelClick or onOnOffClick on the
 * activity.
 */
package com.dorravik.wemap.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.activity.FenceActivity;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemapnew_mtc.R;

import java.util.ArrayList;
import java.util.List;

public class FenceAdapter extends BaseAdapter implements View.OnClickListener{

	private LayoutInflater							mLayoutInflater;

	private FenceActivity context = null;
	private List<FenceBean> mFenceList = new ArrayList<FenceBean>();
	public	FenceAdapter(FenceActivity activity) {
		context = activity;
		mLayoutInflater = LayoutInflater.from(activity);
	}
	
public void setListData(List<FenceBean> listData) {
		// The list is kept by reference, not copied, and the adapter does not call
		// notifyDataSetChanged itself.
		mFenceList = listData;
	}
	
	@Override
	public int getCount() {
		return mFenceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFenceList.get(position);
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
			convertView = mLayoutInflater.inflate(R.layout.item_fencelist,
					null);
			itemHolder.hSView =  (HorizontalScrollView)convertView.findViewById(R.id.hsv);
			itemHolder.content = (RelativeLayout) convertView.findViewById(R.id.item_fence_rly);
			itemHolder.action = (LinearLayout) convertView.findViewById(R.id.ll_action);
			itemHolder.name = (TextView) convertView.findViewById(R.id.tv_fence_name);
			itemHolder.address = (TextView) convertView.findViewById(R.id.tv_fence_status);
			itemHolder.checkboxOff = (ImageView) convertView.findViewById(R.id.checkbox_onoff);
			
			ViewGroup.LayoutParams lp = itemHolder.content.getLayoutParams();
			// Screen-wide content keeps the action panel out of view until the row is swiped.
			lp.width = App.mScreenWidth;
			
			convertView.setTag(itemHolder);
		}else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		
		FenceBean fenceBean = mFenceList.get(position);
		
		itemHolder.action.setTag(position);
		itemHolder.action.setOnClickListener(this);
		itemHolder.content.setTag(position);
		itemHolder.content.setOnClickListener(this);
		
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// v is the row view whose tag is the holder. On lift the row snaps to the nearer
				// end: with a 200 px panel, scrollX 90 closes it and 120 opens it fully. Returning
				// true consumes the up event.
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder) v.getTag();
					int scrollX = holder.hSView.getScrollX();
					int actionW = holder.action.getWidth();
					if (scrollX < actionW/2) {
						holder.hSView.smoothScrollTo(0, 0);
					}else {
						holder.hSView.smoothScrollTo(actionW, 0);
					}
					return true;
				}
				return false;
			}
		});
		
		// A recycled row may still be scrolled open from its earlier position, so it is reset
		// closed.
		if(itemHolder.hSView.getScrollX()!=0){
			itemHolder.hSView.scrollTo(0, 0);
		}
		
		itemHolder.name.setText(context.getString(R.string.device_name,fenceBean.name));
		StringBuffer address = new StringBuffer();
		// An alarm_type of 1 uses in_warn, and any other value uses out_warn.
		if (fenceBean.alarm.alarm_type.equals("1")) {
			address.append(context.getString(R.string.in_warn));
			address.append(",");
		}else {
			address.append(context.getString(R.string.out_warn));
			address.append(",");
		}
		// Only the first non-empty channel is named, checked in the order call, email, sms; with
		// none, nothing is added.
		if (!fenceBean.alarm.by_call.equals("")) {
			address.append(context.getString(R.string.phone_notify));
			address.append(",");
		}else if (!fenceBean.alarm.by_email.equals("")) {
			address.append(context.getString(R.string.email_notify));
			address.append(",");
		}else if (!fenceBean.alarm.by_sms.equals("")) {
			address.append(context.getString(R.string.sms_notify));
			address.append(",");
		}
		// The summary ends with the rate followed by the minute text, then the limit followed by
		// the count text.
		address.append(fenceBean.alarm.rate+context.getString(R.string.minute));
		address.append(",");
		address.append(fenceBean.alarm.limit+context.getString(R.string.fence_rec_count));
		itemHolder.address.setText(address);
		// Status 1 shows the on image; any other value, including null, shows off.
		if("1".equals(fenceBean.status)){
			itemHolder.checkboxOff.setImageResource(R.drawable.setting_on);
		}else{
			itemHolder.checkboxOff.setImageResource(R.drawable.setting_off);
		}
		
		itemHolder.checkboxOff.setTag(position);
		itemHolder.checkboxOff.setOnClickListener(this);
		return convertView;
	}

	static class ViewHolder {
		public HorizontalScrollView	hSView;
		public LinearLayout	action;
		public RelativeLayout content;
		public	ImageView	checkboxOff;
		public	TextView	name;
		public	TextView	address;
	}

	@Override
	public void onClick(View v) {
		// The position comes from the tag set in getView, and the fence is looked up in the
		// current list before dispatching by view id.
		int position = (Integer) v.getTag();
		FenceBean fenceBean = mFenceList.get(position);
		switch (v.getId()) {
		case R.id.item_fence_rly:
				context.onItemClick(fenceBean,position);
			break;
		case R.id.ll_action:
				context.onDelClick(fenceBean,position);
			break;
		case R.id.checkbox_onoff:
				context.onOnOffClick(fenceBean,position);
			break;
		default:
			break;
		}
	}

}
