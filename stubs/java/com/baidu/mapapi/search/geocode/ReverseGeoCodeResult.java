// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: with no address server, it never holds an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	public List<PoiInfo> getPoiList() {
		return Collections.emptyList();
	}

	public String getAddress() {
		return null;
	}
}
