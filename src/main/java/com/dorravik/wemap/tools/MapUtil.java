/*
 * Keeps one MapUtil per process and places markers on a BaiduMap, using a default location
 * drawable unless a resource id is given.
 */
package com.dorravik.wemap.tools;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorravik.wemapnew_mtc.R;

public class MapUtil {
	private static final String TAG = MapUtil.class.getSimpleName();
	private Context context;
	private static MapUtil mapUtil = null;
	
	
	private MapUtil(Context context){
		this.context = context;
	}

	/**
	 * 
	 * @param context
	 * @return
	 */
	public static MapUtil getDefault(Context context) {
		// The first context passed is kept; contexts given on later calls are ignored.
		if (mapUtil == null) {
			mapUtil = new MapUtil(context);
		}
		return mapUtil;
	}
	
	
	

	/**
	 * 添加标点
	 * 
	 * @param point
	 * @param mBaiduMap
	 */
	public MarkerOptions addMarker(LatLng point, BaiduMap mBaiduMap) {
		// -1 is the sentinel that selects the default drawable.
		MarkerOptions option = addMarker(point, mBaiduMap, -1);
		return option;
	}

	/**
	 * 添加标点
	 * 
	 * @param point
	 * @param mBaiduMap
	 */
	public MarkerOptions addMarker(LatLng point, BaiduMap mBaiduMap, int res) {
		MarkerOptions option = null;
		// With a null map nothing is added and null is returned.
		if (mBaiduMap != null) {
			BitmapDescriptor bitmap;
			if (res == -1) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.location);

			} else {
				bitmap = BitmapDescriptorFactory
						.fromResource(res);
			}
			// The same options object added as an overlay is returned to the caller.
			option = new MarkerOptions().position(point).icon(bitmap);
			mBaiduMap.addOverlay(option);
		}
		return option;
	}
}
