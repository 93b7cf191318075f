/*
 * Reverse-geocodes a point with the Baidu GeoCoder and reports the outcome as an AddressEvent on
 * the default EventBus. searchAddress starts the lookup. The result arrives later in
 * onGetReverseGeoCodeResult, which posts one event per result.
 */
package com.dorravik.wemap.tools;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorravik.wemap.event.AddressEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyGeoCoder implements OnGetGeoCoderResultListener {

	GeoCoder mSearch = null;
	private static MyGeoCoder myGeoCoder = null;

	/**
	 * Each instance owns its own GeoCoder; getInstance shares one lazily created instance.
	 */
	public MyGeoCoder() {
		mSearch = GeoCoder.newInstance();
	}

	public static MyGeoCoder getInstance() {
		if (myGeoCoder == null) {
			myGeoCoder = new MyGeoCoder();
		}
		return myGeoCoder;
	}

	public void searchAddress(LatLng ptCenter) {
		// A null point posts the failure text at once, without querying.
		if (ptCenter == null) {
			AddressEvent event = new AddressEvent();
			event.address = "位置获取失败";
			EventBus.getDefault().post(event);
		} else {
			// The listener is registered on every search, before the request is sent.
			mSearch.setOnGetGeoCodeResultListener(this);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		AddressEvent addressEvent = new AddressEvent();
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			addressEvent.address = "位置获取失败";
			
		} else {
			StringBuffer strBuffer = new StringBuffer("");
			List<PoiInfo> list = result.getPoiList();
			if (list != null && list.size() > 0) {
				// At most the first two POI addresses are joined, each followed by ';': POIs A, B
				// and C give "A;B;".
				for (int i = 0; i < list.size() && i < 2; i++) {
					strBuffer.append(list.get(i).address);
					strBuffer.append(";");
				}
				addressEvent.address = strBuffer.toString();
			} else {
				// With no POIs, the whole formatted address is used.
				addressEvent.address = result.getAddress();
			}
		}
		EventBus.getDefault().post(addressEvent);
	}
}
