/*
 * Shows family numbers and SOS numbers in one list, each section headed by a title row. Data
 * arrives through setFamilyData and setSosData, which split each bean's pipe-separated string into
 * an array and a count. getCount, getType and getView all work out section boundaries from those
 * two counts. A section with a zero count adds no rows, not even its title.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.bean.FamilyBean;
import com.dorravik.wemap.bean.SosBean;
import com.dorravik.wemapnew_mtc.R;

public class SosAdapter extends BaseAdapter {
	
	private Context context = null;
	private LayoutInflater mLayoutInflater;
	private FamilyBean familyBean = null;
	private SosBean sosBean = null;
	
	enum ITEM_TYPE {
		TITLE,
		CONTENT
	}
	/**
	 * Two view types let the list keep separate recycle pools, so a title row is never handed a
	 * content layout to reuse.
	 */
	private static final int ITEM_TYPE_COUNAT = ITEM_TYPE.values().length;
	
	public SosAdapter(Context context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * toList runs here so count and familyList are ready before the list asks for rows; a null
	 * argument throws.
	 */
	public void setFamilyData(FamilyBean familyBean) {
		this.familyBean = familyBean;
		this.familyBean.toList();
	}
	
	public void setSosData(SosBean sosBean) {
		this.sosBean = sosBean;
		this.sosBean.toList();
	}
	
	/**
	 * Position 0 is always a title, and the second title follows the family rows. With 2 family
	 * and 3 SOS numbers, the rows are 0 title, 1-2 family, 3 title and 4-6 SOS, for a count of 7.
	 */
	private ITEM_TYPE getType(int position) {		
		if (position == 0 || (familyBean!=null && familyBean.count > 0 && position == familyBean.count + 1)) {
			return ITEM_TYPE.TITLE;
		} else {
			return ITEM_TYPE.CONTENT;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type values must stay within 0 to getViewTypeCount() - 1; here title is 0 and content is
		// 1.
		return getType(position) == ITEM_TYPE.TITLE ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNAT;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (familyBean != null && familyBean.count > 0) {
			count += 1;
			count += familyBean.count;
		}
		if (sosBean != null && sosBean.count > 0) {
			count += 1;
			count += sosBean.count;
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Title rows reuse the message list row layout; content rows use the SOS row layout.
			switch (type) {
			case 0:
				convertView = mLayoutInflater.inflate(R.layout.item_messagelist, null);
				break;
				
			case 1:
				convertView = mLayoutInflater.inflate(R.layout.item_sos_, null);
				break;

			default:
				break;
			}
			holder.image = (ImageView) convertView.findViewById(R.id.iv_device_photo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_message_type);
			holder.address = (TextView) convertView.findViewById(R.id.tv_message_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 家人号码在前, SOS号码在后
		boolean family = familyBean != null && familyBean.count > 0 && position <= familyBean.count;
		
		// A row belongs to the family section when its position is at most familyBean.count.
		// Position 0 is then the family title, and with no family numbers it is the SOS title.
		if (type == 0) {
			holder.name.setText(family ? R.string.num_bind : R.string.sos_number);
		} else {
			// The family index subtracts 1 to skip the title. The SOS index counts back from the
			// end. With 7 rows and 3 SOS numbers, position 4 gives 4 - 7 + 3 = 0 and position 6
			// gives 2. With no family section, the count is 4 and position 1 gives 1 - 4 + 3 = 0.
			holder.name.setText(family ? familyBean.familyList[position - 1] : sosBean.sosList[position - getCount() + sosBean.count]);
		}
		
		return convertView;
	}

	static class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView type;
		public TextView address;
	}
}
