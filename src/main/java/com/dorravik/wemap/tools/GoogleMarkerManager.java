/*
 * Places one marker for a device on a Google map, centres the camera on it at zoom 18, and formats
 * millisecond timestamps as text. showDeviceToGoogleMarker clears every existing marker first,
 * then parses the device's "longitude,latitude" string. It passes the coordinates through
 * GpsCorrect.transform and draws the car icon titled with the nickname and tagged with the device
 * id.
 */
package com.dorravik.wemap.tools;

import android.content.Context;

import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GoogleMarkerManager {
	Context context = null;
	GoogleMap mGoogleMap = null;
	
	GoogleMarkerManager googleMarkerMgr = null;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public GoogleMarkerManager(Context context,GoogleMap mGoogleMap){
		this.context = context;
		this.mGoogleMap = mGoogleMap;
	}
	
	public void showDeviceToGoogleMarker(DeviceBean deviceBean){
		if(deviceBean == null || mGoogleMap == null)
			return;
		mGoogleMap.clear();
		String lonlat = deviceBean.location.lonlat;
		// With no comma, or a comma at index 0, nothing is drawn, though the map has already been
		// cleared; a 0,0 position is also skipped.
		if(lonlat != null && lonlat.indexOf(",") > 0){
			 
			double lng = Double.parseDouble(deviceBean.location.lonlat.split(",")[0]);
			double lat = Double.parseDouble(deviceBean.location.lonlat.split(",")[1]);
			
			if(lng == 0d && lat == 0d)
				return;
			// transform takes latitude then longitude, and its result is read in that same order
			// to build the LatLng.
			double[] lonLat = GpsCorrect.transform(lat, lng);
			LatLng latLng = new LatLng(lonLat[0], lonLat[1]);
			
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
			
			mGoogleMap.addMarker(new MarkerOptions().title(deviceBean.nick_name).icon(bitmap).position(latLng).snippet(deviceBean.device_id));
			
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
		}	
	}
	
	public String timeToString(long time){
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
	}
}
