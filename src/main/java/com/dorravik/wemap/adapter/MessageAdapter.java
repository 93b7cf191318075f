/*
 * Binds a list of MessageBean alarm messages to rows that show the device name, the alarm kind
 * with its time, the message text and a checkbox, and tracks which rows are checked. The caller
 * supplies the list through setDataList. After each checkbox click, the caller receives the number
 * of checked rows through selectInterface. selectIndex records the selection by row position, not
 * by message, and replacing the list does not clear it.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.MessageBean;
import com.dorravik.wemapnew_mtc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MessageAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater mLayoutInflater;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Public and replaced wholesale by setDataList. getCount treats null as an empty list, but
	 * getItem and getView do not.
	 */
	public List<MessageBean> msgList = new ArrayList<MessageBean>();
	/**
	 * Keys are row positions and values are the same position as a string. Only the keys are
	 * looked up, and the map's size is the checked-row count.
	 */
	public HashMap<Integer, String> selectIndex = new HashMap<Integer, String>();
	private selectInterface minterface;
	private FinalBitmap mLoader;
	private String cateId;
	
	/**
	 * Called after every checkbox click with the current number of checked rows.
	 */
	public interface selectInterface {
		public void changeSelect(int num);
	}

	public MessageAdapter(Context context, selectInterface minterface) {
		this.context = context;
		this.minterface = minterface;
		mLayoutInflater = LayoutInflater.from(context);
		mLoader = FinalBitmap.create(context);
		mLoader.configBitmapMaxHeight(App.IMG_WIDTH_HEIGHT);
		mLoader.configBitmapMaxWidth(App.IMG_WIDTH_HEIGHT);
		mLoader.configLoadingImage(R.drawable.loading_default);
		mLoader.configLoadfailImage(R.drawable.loading_default);
	}
	
	/**
	 * Keeps the caller's list reference as given and does not notify the view, so the caller must
	 * trigger the redraw.
	 */
	public void setDataList(List<MessageBean> msgList) {
		this.msgList = msgList;
	}
	
	/**
	 * Stores the id and redraws every visible row.
	 */
	public void refreshCate(String id){
		this.cateId = id;
		notifyDataSetChanged();
	}

	public int getCount() {
		return msgList != null ? msgList.size() : 0;
	}

	public Object getItem(int position) {
		return msgList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_messagelist, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_device_photo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.iv_right_arrow);
			holder.type = (TextView) convertView.findViewById(R.id.tv_message_type);
			holder.address = (TextView) convertView.findViewById(R.id.tv_message_address);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The holder may belong to a recycled row, so each field below is set again on every call
		// to avoid showing the previous row's content.
		MessageBean msgBean = msgList.get(position);
		
		holder.name.setText(context.getString(R.string.device_name, msgBean.nick_name));
		
		// t is parsed as epoch milliseconds; a null or non-numeric value makes Long.parseLong
		// throw NumberFormatException.
		String time = simpleDateFormat.format(new Date(Long.parseLong(msgBean.t)));
		String types = "";
		// The category code c picks the label and icon. For any code outside "1" to "7", the label
		// stays empty and no image is set on this call.
		if ("1".equals(msgBean.c)) {
			types = context.getString(R.string.fence_warn);
			holder.image.setImageResource(R.drawable.icon_msg_fence);
		} else if ("2".equals(msgBean.c)) {
			types = context.getString(R.string.power_warn);
			holder.image.setImageResource(R.drawable.icon_msg_lowpower);
		} else if ("3".equals(msgBean.c)) {
			types = context.getString(R.string.speed_warn);
			holder.image.setImageResource(R.drawable.icon_msg_speed);
		} else if ("4".equals(msgBean.c)) {
			types = context.getString(R.string.sos_warn);
			holder.image.setImageResource(R.drawable.icon_msg_sos);
		} else if ("5".equals(msgBean.c)) {
			types = context.getString(R.string.acc_warns);
			holder.image.setImageResource(R.drawable.icon_msg_acc);
		} else if ("6".equals(msgBean.c)) {
			types = context.getString(R.string.Shock_warns);
			holder.image.setImageResource(R.drawable.icon_msg_stock);
		} else if ("7".equals(msgBean.c)) {
			types = context.getString(R.string.offbat_warns);
			holder.image.setImageResource(R.drawable.icon_msg_nopower);
		}
		holder.type.setText(types+"  "+time);
		
		holder.address.setText(msgBean.msg);
		
		// The checked state is rebuilt from selectIndex on every bind, because a recycled checkbox
		// would otherwise keep the state of the row it last showed.
		if (selectIndex.containsKey(position)) {
			holder.selectBox.setChecked(true);
		} else {
			holder.selectBox.setChecked(false);
		}
		// The position is stored as a string tag, so the listener reads the row the checkbox is
		// bound to now rather than the row it had when first inflated.
		holder.selectBox.setTag(position + "");
		// A new listener is attached on every bind and replaces the previous one.
		holder.selectBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String index = v.getTag().toString();
				CheckBox checkBox = (CheckBox) v;
				// When onClick runs, the CheckBox has already toggled, so isChecked gives the new
				// state.
				if (checkBox.isChecked()) {
					// Putting an existing key does not grow the map, and removing a missing key
					// does nothing, so the reported count stays consistent on repeated clicks.
					selectIndex.put(Integer.parseInt(index), index);
					minterface.changeSelect(selectIndex.size());
				} else {
					selectIndex.remove(Integer.parseInt(index));
					minterface.changeSelect(selectIndex.size());
				}
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView type;
		public TextView address;
		public CheckBox selectBox;
	}
}
