/*
 * Reverse-geocodes a Google Maps LatLng with an HTTP GET to the Google geocoding JSON service via
 * FinalHttp. It posts the first formatted_address as an AddressEvent on the default EventBus. A
 * null point, a failed request or a response without an address posts "unknow" instead.
 */
package com.dorravik.wemap.tools;

import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.AddressEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class MyGoogleCoder {

	private static MyGoogleCoder myGeoCoder = null;

	public static MyGoogleCoder getInstance() {
		if (myGeoCoder == null) {
			myGeoCoder = new MyGoogleCoder();
		}
		return myGeoCoder;
	}

	public void searchAddress(LatLng latlng) {
		// 请求地址
		// http://maps.google.com/maps/api/geocode/json
		// latlng ={0},{1}&sensor=true
		if (latlng == null) {
			// A null point posts "unknow" without any request.
			AddressEvent event = new AddressEvent();
			event.address = "unknow";
			EventBus.getDefault().post(event);
		} else {

			AjaxParams params = new AjaxParams();
			// The latlng parameter is "lat,lon", latitude first.
			params.put("latlng", latlng.latitude + "," + latlng.longitude);
			params.put("sensor", "true");
			Callback callback = new Callback("google") {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// 请求错误
					super.onFailure(t, errorNo, strMsg);
					AddressEvent event = new AddressEvent();
					event.address = "unknow";
					EventBus.getDefault().post(event);
				}

				@Override
				public void onSuccess(String t) {
					// The base Callback handler runs before hasAddress and root are read.
					super.onSuccess(t);
					if (hasAddress) {
						JsonArray jsonArrayStr = root.get("results")
								.getAsJsonArray();
						// When results is empty, no event is posted at all, so listeners get
						// nothing for this request.
						if (jsonArrayStr != null && jsonArrayStr.size() > 0) {
							// Only the first result's formatted_address is used.
							String address = jsonArrayStr.get(0)
									.getAsJsonObject().get("formatted_address")
									.getAsString();

							AddressEvent event = new AddressEvent();
							event.address = address;
							EventBus.getDefault().post(event);
						}
					} else {
						AddressEvent event = new AddressEvent();
						event.address = "unknow";
						EventBus.getDefault().post(event);
					}
				}
			};
			new FinalHttp().get("http://maps.google.com/maps/api/geocode/json",
					params, callback);
		}
	}
}
