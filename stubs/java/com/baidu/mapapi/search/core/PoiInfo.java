// Stand-in for the Baidu Map SDK's PoiInfo: a point of interest near a searched place.
package com.baidu.mapapi.search.core;

public class PoiInfo {

	public String address;
}
