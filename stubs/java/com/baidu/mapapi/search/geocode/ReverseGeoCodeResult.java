// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: the address the web service gave for the point; the
// request asks for no points of interest, so the POI list is empty.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	String address;

	public List<PoiInfo> getPoiList() {
		return Collections.emptyList();
	}

	public String getAddress() {
		return address;
	}
}
