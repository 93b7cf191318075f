// Stand-in for the Baidu Map SDK's GeoCoder: reverse geocoding needs a server with the world's addresses,
// so every lookup answers RESULT_NOT_FOUND, delivered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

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
		handler.post(new Runnable() {
			@Override
			public void run() {
				ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				target.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
