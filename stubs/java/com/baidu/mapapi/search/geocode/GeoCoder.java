// Stand-in for the Baidu Map SDK's GeoCoder: asks Baidu's reverse geocoding web service over HTTP (through the
// JVM's proxy setting, as every request of the app) on a background thread, and delivers the result on the main
// thread; a failed request or an answer without an address is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final OnGetGeoCoderResultListener target = listener;
		final String url = "http://api.map.baidu.com/reverse_geocoding/v3/?output=json&coordtype=bd09ll&location="
				+ option.location.latitude + "," + option.location.longitude;
		new Thread() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				try {
					JsonObject root = JsonParser.parseReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))
							.getAsJsonObject();
					if (root.get("status").getAsInt() == 0) {
						result.address = root.getAsJsonObject("result").get("formatted_address").getAsString();
						result.error = SearchResult.ERRORNO.NO_ERROR;
					}
				} catch (Exception e) {
					// no answer: not found
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						target.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}.start();
		return true;
	}
}
