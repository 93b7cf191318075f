/*
 * Supplies a fixed grid of nine icon-and-label cells to an adapter view and sends every tap to one
 * click listener given by the caller. The constructor works out the cell size from the screen
 * dimensions and resolves the label strings once. getView then inflates a cell or reuses one, and
 * fills it from the icon and label arrays at the same index. It also tags the clickable layout
 * with the icon's drawable id, so the shared listener can tell which cell was tapped.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.tools.DensityUtil;
import com.dorravik.wemapnew_mtc.R;

public class GridViewAdapter extends BaseAdapter {

	private Context context = null;
	private View.OnClickListener gridListListener = null;
	private LayoutInflater mLayoutInflater;
	int itemWidth;
	int itemHight;

	/**
	 * icon and iconName are parallel arrays, where each index in one pairs with the same index in
	 * the other. Reordering or adding an entry in one needs the same change in the other.
	 */
	private int[] icon = { R.drawable.grid_gps_1, R.drawable.grid_gps_12,
			R.drawable.grid_gps_2, R.drawable.grid_gps_3, R.drawable.grid_gps_4,
			R.drawable.grid_gps_6, R.drawable.grid_gps_7, R.drawable.grid_gps_9,
			R.drawable.grid_gps_5};

	private String[] iconName = null;

	public GridViewAdapter(Context context, View.OnClickListener gridListListener) {
		this.context = context;
		this.gridListListener = gridListListener;
		mLayoutInflater = LayoutInflater.from(context);
		// Splits the screen width, less 3 pixels, into three columns; a 1080 px wide screen gives
		// (1080 - 3) / 3 = 359 px per cell.
		itemWidth = (App.mScreenWidth-3)/3;
		// Removes 300dp, converted to pixels, from the screen height and divides the rest into
		// three rows. If that conversion gives 900 px on a 1920 px screen, each row is (1920 -
		// 900) / 3 = 340 px.
		itemHight = (App.mScreenHeight - DensityUtil.dip2px(context, 300.0F))/3;
		
		iconName = new String[] { context.getString(R.string.tab_home), 
				context.getString(R.string.follow),
				context.getString(R.string.track_query),
				context.getString(R.string.safe_region),
				context.getString(R.string.police_tip),
				context.getString(R.string.street_dh),
				context.getString(R.string.terminal),
				context.getString(R.string.work_mode1),
				context.getString(R.string.map_offline)};
	}

	/**
	 * Only the icon array sets the count, so iconName must be at least as long or getView will
	 * overrun it.
	 */
	public int getCount() {
		return icon != null ? icon.length : 0;
	}

	/**
	 * Items have no backing object and every id is 0; a tapped cell is identified by the tag set
	 * on its layout instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_grid, null);
			holder.lyt = (LinearLayout) convertView.findViewById(R.id.lyt);
			holder.img = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.text);
			
			// The size does not depend on position, so it is applied only when the cell is first
			// inflated; recycled cells keep it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHight);
			holder.lyt.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Guards only the icon array; iconName is indexed with the same position without its own
		// check.
		if (icon.length > position) {
			int resImg = icon[position];
			String name = iconName[position];
			holder.img.setImageResource(resImg);
			holder.name.setText(name);
			// The tag is the drawable resource id, not the position, so the listener must compare
			// against those ids.
			holder.lyt.setTag(icon[position]);
			holder.lyt.setOnClickListener(gridListListener);
		}

		return convertView;
	}

	static class ViewHolder {
		public LinearLayout lyt;
		public ImageView img;
		public TextView name;
	}
}
